/*
 * Poster tile for play history and favourite entries. onUIRefresh clears the previous image, loads
 * the poster through VideoPosterHelper and tags the root view with the entry. The setters show the
 * two bottom labels that initViewsValue hides at the start. The image and labels are passed back
 * to AppUtils when the view leaves the window.
 */
package com.pritenor.video.feature.mine.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.feature.mine.VideoPosterHelper;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AppUtils;

public class UIMineImage extends UIBase {

    private ImageView vImage;
    private TextView vBottomLeft;
    private TextView vBottomRight;

    public UIMineImage(Context context) {
        super(context);
    }

    public UIMineImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIMineImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFindViews() {
        // The layout must be inflated before its child views can be found.
        inflateView(R.layout.ui_mine_image);

        vImage = (ImageView) findViewById(R.id.v_image);
        vBottomLeft = (TextView) findViewById(R.id.v_bottomleft);
        vBottomRight = (TextView) findViewById(R.id.v_bottomright);

    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        // The labels stay hidden until a setter supplies text, so tiles without labels show only
        // the image.
        vBottomLeft.setVisibility(View.GONE);
        vBottomRight.setVisibility(View.GONE);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppUtils.onDestoryViewWithImage(vImage, vBottomLeft, vBottomRight);
    }


    @Override
    public void onUIRefresh(String action, int value, Object data) {
        // Clearing first means a reused tile keeps no earlier poster when the data is neither a
        // history nor a favourite entry.
        AppUtils.onDestoryViewWithImage(vImage);
        BaseEntity entity = null;

        VideoPosterHelper helper = new VideoPosterHelper();
        if("ACTION_SET_VALUE".equals(action) && data instanceof PlayHistoryEntry) {
            PlayHistoryEntry item = (PlayHistoryEntry) data;
            entity = item;
            helper.loadPoster(getContext(), item, vImage);
        }else if("ACTION_SET_VALUE".equals(action) && data instanceof FavouriteEntry) {
            FavouriteEntry item = (FavouriteEntry) data;
            entity = item;

            helper.loadPoster(getContext(), item, vImage);
        }

        // For other actions or data types the tag becomes null, so no earlier entry stays
        // attached.
        vView.setTag(entity);

    }


    public void setImage(String url) {
        // Loading goes through ImgUtils, with R.drawable.d_1 passed along with the url.
        ImgUtils.load(vImage, url, R.drawable.d_1);
    }

    public void setBottomLeftText(CharSequence text) {
        vBottomLeft.setVisibility(View.VISIBLE);
        vBottomLeft.setText(text);
    }

    public void setBottomRight(CharSequence text) {
        vBottomRight.setVisibility(View.VISIBLE);
        vBottomRight.setText(text);
    }


}
