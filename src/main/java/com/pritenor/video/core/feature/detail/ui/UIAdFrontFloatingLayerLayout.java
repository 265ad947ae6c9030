/*
 * Wraps UIAdFrontFloatinglayer, a frame-animation ad view, with a close button and a spacer view
 * whose layout weight follows full-screen mode. startAd picks the asset URL for the current mode,
 * hands it to the inner view and reacts to its callbacks: failure or the end hides this layout,
 * success shows it and logs an impression through PlayerAdStatistics. The ad entity and
 * full-screen flag saved by startAd are reused by the click handler and the statistics calls, so
 * clicks do nothing until startAd has run.
 */
package com.pritenor.video.core.feature.detail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.videoplayer.ads.AdsDelegate;
import com.pritenor.videoplayer.ads.PlayerAdStatistics;
import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

public class UIAdFrontFloatingLayerLayout extends UIBase implements View.OnClickListener {

    private ImageView iClose;
    private UIAdFrontFloatinglayer uiAdFrontFloatinglayer;
    private View view;
    private boolean isFullScreen;
    private AdsDelegate adsDelegate;//广告链接跳转

    PlayerAdItemEntity playerAdItemEntity;

    public UIAdFrontFloatingLayerLayout(Context context) {
        super(context);
    }

    public UIAdFrontFloatingLayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIAdFrontFloatingLayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_adfrontfloat_layout);
        iClose = (ImageView) findViewById(R.id.iv_close);

        uiAdFrontFloatinglayer = (UIAdFrontFloatinglayer) findViewById(R.id.uiadfront);
        view =  findViewById(R.id.view1);

        iClose.setOnClickListener(this);
        uiAdFrontFloatinglayer.setOnClickListener(this);

        // Created once here and reused for every ad click.
        adsDelegate=new AdsDelegate(getContext());

    }

    /**
     * The entity must not be null, since its URL is read straight away; the video URL is used in
     * full screen and the image URL otherwise, as the key into the ad download cache.
     */
    public void startAd(PlayerAdItemEntity _playerAdItemEntity, boolean isFullScreen){

        playerAdItemEntity=_playerAdItemEntity;
        this.isFullScreen=isFullScreen;

        String local;
        if(this.isFullScreen){
            local=playerAdItemEntity.getVideo_url();
        }else{
            local=playerAdItemEntity.getImage_url();
        }

        // Assumes view1 sits in a LinearLayout, since its params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) view.getLayoutParams();

        params.weight=isFullScreen?1:0;
        view.setLayoutParams(params);

        uiAdFrontFloatinglayer.statAn(local, new UIAdFrontFloatinglayer.AdFrontFloatinglayer() {

            @Override
            public void playError() {
                LogUtils.d(UIAdFrontFloatinglayer.TAG,"playError");
                UIAdFrontFloatingLayerLayout.this.setVisibility(GONE);
            }

            @Override
            public void playSucsse() {
                LogUtils.d(UIAdFrontFloatinglayer.TAG,"playSucsse");
                UIAdFrontFloatingLayerLayout.this.setVisibility(VISIBLE);
                PlayerAdStatistics.getInstance(getContext()).logPlayerMiddleAdView(playerAdItemEntity,UIAdFrontFloatingLayerLayout.this.isFullScreen);
            }

            @Override
            public void playEnd() {
                LogUtils.d(UIAdFrontFloatinglayer.TAG,"playEnd");
                UIAdFrontFloatingLayerLayout.this.setVisibility(GONE);
                PlayerAdStatistics.getInstance(getContext()).logPlayerMiddleAdFinished(playerAdItemEntity,UIAdFrontFloatingLayerLayout.this.isFullScreen);

            }
        });
    }

    public void stopAd(){
        uiAdFrontFloatinglayer.stopAn();
    }

    /**
     * Updates only the flag and the spacer weight when the screen mode changes; the running
     * animation keeps the asset it started with.
     */
    public void layoutChange(boolean isFullScreen){

        this.isFullScreen=isFullScreen;
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight=this.isFullScreen?1:0;
        view.setLayoutParams(params);


    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.iv_close) {
            if(EntityUtils.isNotNull(playerAdItemEntity)){
                // stopAn only sets a flag: the inner view fades out on its next frame tick without
                // firing playEnd, so a closed ad logs close but not finished.
                uiAdFrontFloatinglayer.stopAn();
                this.setVisibility(GONE);
                PlayerAdStatistics.getInstance(getContext()).logPlayerMiddleAdClose(playerAdItemEntity,isFullScreen);
            }
        } else if (view.getId() == R.id.uiadfront) {
            if(EntityUtils.isNotNull(playerAdItemEntity)){
                adsDelegate.handleAdMiddleClick(playerAdItemEntity,isFullScreen);
            }
        }
    }
}
