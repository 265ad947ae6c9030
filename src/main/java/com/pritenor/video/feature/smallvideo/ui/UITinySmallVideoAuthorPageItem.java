/*
 * Shows one video tile on an author page, with its first cover image and its like count in units
 * of ten thousand above 9999. Clicks on the cover go to the click listener inherited from
 * UIRecyclerBase.
 */
package com.pritenor.video.feature.smallvideo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pritenor.video.R;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;

import java.math.BigDecimal;

public class UITinySmallVideoAuthorPageItem extends UIRecyclerBase implements View.OnClickListener {

    private ImageView mCover;
    private TextView mTextView;

    private SmallVideoEntity mEntity;

    public UITinySmallVideoAuthorPageItem(Context context, ViewGroup parent, int position) {
        super(context, parent, R.layout.ui_tiny_small_video_author_page_item, position);
    }

    @Override
    public void initFindViews() {
        mCover = (ImageView) findViewById(R.id.cover);
        mTextView = (TextView) findViewById(R.id.praise_num);
        mCover.setOnClickListener(this);
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {

        if (TextUtils.equals("ACTION_SET_VALUE", key)) {
            if (object != null && object instanceof SmallVideoEntity) {
                mEntity = (SmallVideoEntity) object;
                mTextView.setText(getDiggCount(Integer.valueOf(mEntity.getDiggCount())));
                // Clears the previous tile's image first, so a recycled tile shows nothing while
                // loading or when the entity has no cover.
                mCover.setImageBitmap(null);
                if (EntityUtils.isNotEmpty(mEntity.getCoverImageList())) {
                    // Only the first cover image is loaded, center-cropped, with Glide caching
                    // both the original and the transformed image on disk.
                    Glide.with(mContext).load(mEntity.getCoverImageList().get(0).getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(mCover);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mUIClickListener != null) {
            mUIClickListener.onClick(vView);
        }
    }

    /**
     * Same rounding as the author header: 9999 gives "9999", 15000 gives "1.5w" and 20000 gives
     * "2w".
     */
    private String getDiggCount(int input) {
        if (input < 10000) {
            return input + "";
        }

        int wan = input / 10000;
        float qian = input - wan * 10000.0f;

        BigDecimal decimal = new BigDecimal(qian / 10000.0f);
        float dex = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        if (dex > 0) {
            return wan + dex + "w";
        } else {
            return wan + "w";
        }
    }
}
