/*
 * Draws a row of banner page dots: the constructor loads the dot bitmaps and spacing from
 * resources, setIndicateCount and setCurIndex store the count and selected position and request a
 * redraw, and onDraw places every dot around the horizontal middle of a fixed banner width.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.core.R;

public class UIBannerIndicator extends View {
  /**
   * Set only on the first setIndicateCount call, to count dot widths plus count+1 margins; later
   * calls leave it unchanged.
   */
  private int mTotalWidth = -1; // icon总宽度
  private int mSingleMargin = -1; // icon marin 单位px
  private int mSingleIndicatorWidth = -1; // icon宽度 单位px
  private Bitmap mIndicatorNormal;
  private Bitmap mIndicatorSelected;
  private int mIndicateCount; // icon 数目
  private int mBannerWidth = -1;
  private int mIndicatorTopPosition = 0; // indicator顶部位置

  private int mCurrentIndex = 0;

  public UIBannerIndicator(Context context) {
    this(context, null);
  }

  public UIBannerIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UIBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Field initializers run before this body, so mSingleMargin is still -1 here and the block
    // runs once per instance.
    if (mSingleMargin == -1) {
      mSingleMargin = getResources().getDimensionPixelSize(R.dimen.d_ui_banner_indicator_margin);
      mIndicatorNormal = BitmapFactory.decodeResource(getResources(), R.drawable.ic_banner_indicate_normal);
      mIndicatorSelected = BitmapFactory.decodeResource(getResources(), R.drawable.ic_banner_indicate_selected);
      mIndicatorNormal.setDensity(getResources().getDisplayMetrics().densityDpi);
      mSingleIndicatorWidth = mIndicatorNormal.getWidth();
      mBannerWidth = getResources().getDimensionPixelSize(R.dimen.w_360);

      // Aligns the top of the dots with the bottom of the indicator area: area height minus bottom
      // margin minus the bitmap width, used as the dot height.
      mIndicatorTopPosition = getResources().getDimensionPixelSize(R.dimen.h_ui_banner_indicator)
          - getResources().getDimensionPixelSize(R.dimen.d_ui_banner_indicator_bottom_margin)
          - mSingleIndicatorWidth;
    }
  }

  public void setIndicateCount(int count) {
    mIndicateCount = count;
    if (mTotalWidth == -1) {
      mTotalWidth = mSingleIndicatorWidth * count
          + mSingleMargin * (count + 1);
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Draws nothing for zero or one item.
    if(mIndicateCount > 1){
      for(int i=0;i<mIndicateCount;i++){
        // Dot i sits (count/2 - i) steps of margin plus width from the middle; for count 3 the
        // dots land at middle-step, middle, middle+step.
        int offset = (mBannerWidth / 2) - (mSingleMargin + mSingleIndicatorWidth)
            * (mIndicateCount / 2 - i);
        canvas.drawBitmap(i == mCurrentIndex ? mIndicatorSelected : mIndicatorNormal, offset, mIndicatorTopPosition, null);
      }
    }
  }

  /**
   * The index is not range checked; outside 0..count-1 every dot draws unselected.
   */
  public void setCurIndex(int index){
    mCurrentIndex = index;
    invalidate();
  }
}
