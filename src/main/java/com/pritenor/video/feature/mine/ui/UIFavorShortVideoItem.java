/*
 * A list item for a favourited short video showing its poster, duration, title, play count and an
 * edit-mode selection checkbox. initFindViews caches the child views, and onUIRefresh fills them
 * from the FavouriteEntry held in mEntity, which it reads after the base refresh. The click and
 * long-click listeners are attached only to the base vView.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.feature.mine.base.UIBaseMineItem;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;

public class UIFavorShortVideoItem extends UIBaseMineItem {


    private UIImageView mUiImage;
    private TextView mTvDurationText;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private CheckBox mCheckBoxSelecter;


    public UIFavorShortVideoItem(Context context) {
        super(context);
    }

    public UIFavorShortVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIFavorShortVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every field found here is dereferenced in onUIRefresh, so this must run before any refresh.
     */
    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_favor_shoer_tiny_title_image);
        mUiImage = (UIImageView) findViewById(R.id.ui_img);
        mTvDurationText = (TextView) findViewById(R.id.tv_duration_text);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        mCheckBoxSelecter = (CheckBox) findViewById(R.id.check_selecter);
    }

    /**
     * No null check on mEntity, and its data is cast directly to FavouriteEntry; any other data
     * type throws ClassCastException.
     */
    @Override
    public void onUIRefresh(String action, int type, Object value) {
        super.onUIRefresh(action, type, value);
        FavouriteEntry entry = (FavouriteEntry) mEntity.getData();
        ImgUtils.load(mUiImage, entry.getPoster());
        mTvDurationText.setText(entry.getDuration_text());
        mTvTitle.setText(entry.getTitle());
        // The subtitle line shows the play count rather than a sub-title field.
        mTvSubTitle.setText(entry.getPlay_count());
        // The checkbox is visible only in edit mode, and its checked state mirrors the entity's
        // selection. Outside edit mode it is hidden and its checked state is left as it was.
        if (mEntity.isInEditMode()) {
            mCheckBoxSelecter.setVisibility(VISIBLE);
            mCheckBoxSelecter.setChecked(mEntity.isSelected());
        } else {
            mCheckBoxSelecter.setVisibility(GONE);
        }

    }

    /**
     * Only vView gets the listener; this item assigns no vSelector, and the checkbox is not wired
     * here.
     */
    @Override
    public void setClickListener(OnClickListener listener) {
        vView.setOnClickListener(listener);
    }

    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        vView.setOnLongClickListener(listener);
    }
}
