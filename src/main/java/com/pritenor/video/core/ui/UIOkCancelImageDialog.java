/*
 * Sets up a dialog with an image loaded from a URL, an optional title and info text, and a
 * UIOkCancelBar for the buttons.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIOkCancelImageDialog extends UIBase {
    private ImageView vImg;
    private TextView vTitle;
    private TextView vInfo;
    private UIOkCancelBar vUIOkCancelBar;

    public UIOkCancelImageDialog(Context context) {
        super(context);
    }

    public UIOkCancelImageDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIOkCancelImageDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_okcancel_image_dialog);
        vImg = (ImageView) findViewById(R.id.v_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vInfo = (TextView) findViewById(R.id.v_info);
        vUIOkCancelBar = (UIOkCancelBar) findViewById(R.id.ui_okcancelbar);
    }

    /**
     * The image is always loaded from imgUrl through ImgUtils.load. A null or empty title or info
     * hides that view, and the button ids and listeners follow the UIOkCancelBar rules, so an id
     * of 0 or less hides its button.
     */
    public void setViews(String imgUrl,
                         String title, String info,
                         int okTextRes, int cancelTextRes,
                         final View.OnClickListener okClickListener, final View.OnClickListener cancelClickListener){
        ImgUtils.load(vImg, imgUrl);

        if (!TxtUtils.isEmpty(title)){
            vTitle.setVisibility(VISIBLE);
            vTitle.setText(title);
        }else{
            vTitle.setVisibility(GONE);
        }

        if(!TxtUtils.isEmpty(info)){
            vInfo.setVisibility(VISIBLE);
            vInfo.setText(info);
        }else{
            vInfo.setVisibility(GONE);
        }

        vUIOkCancelBar.setViews(okTextRes, cancelTextRes,
                okClickListener, cancelClickListener);
    }
}
