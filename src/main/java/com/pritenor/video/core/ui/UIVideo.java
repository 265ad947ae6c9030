/*
 * Shows a video card as a cover image with a play icon on top. Binding a TinyCardEntity loads its
 * image and makes the frame clickable. resetPlayState shows or hides both images together as
 * playback starts or stops.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;

public class UIVideo extends UIBase {
    private FrameLayout vLayout;
    private ImageView vImg;
    private ImageView vPlay;
    public TinyCardEntity data;

    public UIVideo(Context context) {
        super(context);
    }

    public UIVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_video);
        vLayout = (FrameLayout) findViewById(R.id.v_layout);
        vImg = (ImageView) findViewById(R.id.v_img);
        vPlay = (ImageView) findViewById(R.id.v_play);
    }

    @Override
    public void onUIRefresh(String key, int vType, Object vObject) {
        // Other keys and value types are ignored. The entity is stored as the frame's tag, where
        // the click listener can read it back from the clicked view.
        if ("ACTION_SET_VALUE".equals(key) && (vObject instanceof TinyCardEntity)) {
            data = (TinyCardEntity) vObject;
            ImgUtils.load(vImg, data.getImageUrl());
            vLayout.setTag(data);
            vLayout.setOnClickListener(mUIClickListener);
        }
    }

    public void hidePlayImg(){
        vPlay.setVisibility(GONE);
    }

    public FrameLayout getVideoLayout() {
        return vLayout;
    }

    /**
     * Playing hides both the cover and the play icon; not playing shows both again, including a
     * play icon hidden earlier by hidePlayImg.
     */
    public void resetPlayState(boolean isPlaying) {
        if (isPlaying) {
            vImg.setVisibility(GONE);
            vPlay.setVisibility(GONE);
        } else {
            vImg.setVisibility(VISIBLE);
            vPlay.setVisibility(VISIBLE);
        }
    }

}
