/*
 * Video view that plays a file path through a MediaPlayer drawn onto its SurfaceView.
 * initViewsValue creates the player and registers this view as the surface callback,
 * surfaceCreated binds the display, and setDataSource loads the media and starts playback. The
 * player is released on detach and recreated on attach.
 */
package com.pritenor.video.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pritenor.video.R;
import com.pritenor.video.framework.ui.UIBase;

import java.io.IOException;

/**
 * 视频播放View
 */
public class UIPlayer extends UIBase implements SurfaceHolder.Callback {

	private SurfaceView vSurfaceView;

	private MediaPlayer mPlayer;
	private SurfaceHolder mSurfaceHolder;//控制SurfaceView的显示

	public UIPlayer(Context context) {
		super(context);
	}

	public UIPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UIPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initFindViews() {
		inflateView(R.layout.ui_player);
		vSurfaceView = (SurfaceView) findViewById(R.id.v_surfaceview);
	}

	@Override
	public void initViewsValue() {
		mPlayer = new MediaPlayer();
		mSurfaceHolder = vSurfaceView.getHolder();
		// SURFACE_TYPE_PUSH_BUFFERS is the setting older platforms need for media playback; newer
		// ones set the type themselves and ignore this call.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//将画布绑定到Mediaplayer上就可以让视频显示出该画布上啦
		mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The player is null here after a detach has released it, so a reattached view gets a
		// fresh one.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDetachedFromWindow();
	}

	public void setDataSource(String videoPah) {
		try {
			mPlayer.setDataSource(videoPah);
			// prepare() is synchronous and blocks the calling thread until the media is ready; on
			// an IOException the trace is printed and playback does not start.
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
