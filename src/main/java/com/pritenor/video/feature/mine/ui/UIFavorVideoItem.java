/*
 * A list item for a favourited video showing a poster through UIMineImage, plus a title, a
 * subtitle and an edit selector. initFindViews also assigns the base-class vSelector, which both
 * listener setters need. onUIRefresh returns early when mEntity is null and otherwise reads a
 * FavouriteEntry from it.
 */
package com.pritenor.video.feature.mine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.feature.mine.base.UIBaseMineItem;
import com.pritenor.video.feature.mine.base.UIMineImage;

public class UIFavorVideoItem extends UIBaseMineItem {

    private UIMineImage vImg;
    private TextView vTitle;
    private TextView vSubTitle;

    public UIFavorVideoItem(Context context) {
        super(context);
    }

    public UIFavorVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIFavorVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_favor_tiny_title_image);
        // vSelector belongs to the base class; it must be set here because both listener setters
        // dereference it.
        vSelector = (UIMediaEditView) findViewById(R.id.v_favor_topright);
        vImg = (UIMineImage) findViewById(R.id.v_favor_img);
        vTitle = (TextView) findViewById(R.id.v_favor_title);
        vSubTitle = (TextView) findViewById(R.id.v_favor_subtitle);
    }

    @Override
    public void onUIRefresh(String action, int type, Object value) {
        super.onUIRefresh(action, type, value);
        // With no entity bound, the views keep whatever they showed last.
        if(null == mEntity){
            return;
        }
        FavouriteEntry favouriteEntry = (FavouriteEntry) mEntity.getData();
        // The default poster is set as the background before the image is refreshed, so it shows
        // behind or in place of the loaded image.
        vImg.setBackgroundResource(R.drawable.default_poster_media_zhijiao);
        // The whole entry is handed to UIMineImage under the action "ACTION_SET_VALUE" with type
        // 0.
        vImg.onUIRefresh("ACTION_SET_VALUE", 0, favouriteEntry);
        vTitle.setText(((FavouriteEntry)mEntity.getData()).getTitle());
        vSubTitle.setText(((FavouriteEntry)mEntity.getData()).getSub_title());
    }

    /**
     * The same listener goes to both the card and the selector, so the listener must use its View
     * argument to tell which one was tapped.
     */
    @Override
    public void setClickListener(OnClickListener listener) {
        vView.setOnClickListener(listener);
        vSelector.setOnClickListener(listener);
    }

    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        vView.setOnLongClickListener(listener);
        vSelector.setOnLongClickListener(listener);
    }
}
