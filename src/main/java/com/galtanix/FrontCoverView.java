/*
 * Binds a wallpaper cover to child views already inflated inside this layout. setWallPaperUrl
 * loads the picture with Glide at high priority, and setWallpaperInfo fills the title and
 * description text and colours. Each setter looks its views up by id, and setPlayListener only
 * works after setWallpaperInfo, because only that call stores the play text view.
 */
package com.galtanix;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.pritenor.video.R;

public class FrontCoverView extends RelativeLayout {

    private ImageView mPictureView;
    private View mPlayPagerText;
    private WallpaperInfo mWallpaperInfo;

    public FrontCoverView(Context context) {
        super(context);
    }

    public FrontCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrontCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forces the cover visible whenever it joins a window, whatever visibility the layout
        // declared.
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setWallPaperUrl(final String url) {
        mPictureView = (ImageView) findViewById(R.id.front_cover_img);
        mPictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null or empty URL skips loading and leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(Uri.parse(url)).priority(Priority.HIGH).into(mPictureView);
        }
    }

    public void setWallpaperInfo(WallpaperInfo info) {
        mWallpaperInfo = info;

        View clickArea = findViewById(R.id.player_pager_click_area);
        mPlayPagerText = findViewById(R.id.player_pager_text);
        TextView titleTv = (TextView) findViewById(R.id.player_pager_title);
        TextView descTv = (TextView) findViewById(R.id.player_pager_content);
        if (mWallpaperInfo != null) {
            titleTv.setText(mWallpaperInfo.title);
            titleTv.setTextColor(mWallpaperInfo.titleColorValue);
            // Strips carriage returns and line feeds so the description reads as one run of text;
            // this rewrites the content field of the caller's object.
            if(mWallpaperInfo.content != null && mWallpaperInfo.content.length() > 0){
                mWallpaperInfo.content = mWallpaperInfo.content.replace("\r","");
                mWallpaperInfo.content = mWallpaperInfo.content.replace("\n","");
            }
            descTv.setText(mWallpaperInfo.content);
            descTv.setTextColor(mWallpaperInfo.contentColorValue);
        }
        clickArea.setAlpha(1.0f);
    }


    public void setPlayListener(OnClickListener listener) {
        // Before setWallpaperInfo the play text view is still null, so the listener is silently
        // dropped.
        if (listener != null && mPlayPagerText != null) {
            mPlayPagerText.setOnClickListener(listener);
        }
    }
}
