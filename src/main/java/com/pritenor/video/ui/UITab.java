/*
 * Shows a tab made of an icon, a title, a badge dot and an optional Lottie animation, and takes
 * its skin (colors, icons and animation files) from a UITabPresenter. setViews stores the default
 * icon, title and color resources, applies the entity's title and color, and creates the presenter
 * with the anonymous callback. runAction with ACTION_SWITCH_SKIN passes the selected id to the
 * presenter, which answers through that callback's onReady or hideAnimationView to switch between
 * the animation and the bitmap icons. Detaching from the window releases the presenter. The dot
 * methods size and place the badge text view and the badge icon through RelativeLayout margins.
 */
package com.pritenor.video.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.R;
import com.pritenor.video.entity.TabEntity;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.ImageUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.ViewUtils;

import java.io.File;

/**
 * tab
 */
public class UITab extends UIBase {

    /**
     * runAction reacts only to this action string and ignores any other.
     */
    public static final String ACTION_SWITCH_SKIN = "switch_skin";

    /**
     * Task key under which the presenter queues icon downloads; its finished-task listener acts
     * only on tasks with this key.
     */
    public static final String KEY_DOWNLOAD_ICON = "KEY_DOWNLOAD_ICON";

    private ImageView vImgGuide;

    private ImageView vImg;

    private ImageView vDotIcon;

    private TextView vDot;

    private TextView vTitle;

    /**
     * mIconRes, mTitleRes and mTitleColor are read only in noResources, where a value of 0 or
     * below means no default.
     */
    private int mIconRes;

    private int mTitleRes;

    private int mTitleColor;

    private String tab;

    /**
     * Created again on each setViews call and null before it, which is why runAction and
     * onDetachedFromWindow check it.
     */
    private UITabPresenter mPresenter;

    /**
     * Its R.id.show_view tag is true while the animated variant is chosen and false once the
     * static icons are shown.
     */
    private LottieAnimationView mLottieAnimationView;

    /**
     * While this view animates, showImageText changes nothing, and a skin switch with actionId 1
     * cancels and hides it first.
     */
    private LottieAnimationView mIconLottieAnimationView;

    private AnimationDrawable mAnim;

    private boolean mShouldShow;

    public UITab(Context context) {
        super(context);
    }

    public UITab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // release only clears the presenter's selected id, so a later switchRes with the same id
        // is not skipped as a repeat.
        if (mPresenter != null) {
            mPresenter.release();
        }
    }

    @Override
    public void initFindViews() {
        // The layout must be inflated before the lookups below, and every other method expects
        // these view fields to be set.
        inflateView(R.layout.ui_tab);
        setGravity(Gravity.CENTER_VERTICAL);
        vImgGuide = findViewById(R.id.v_img_guide);
        vImg = findViewById(R.id.v_img);
        vDotIcon = findViewById(R.id.v_dot_icon);
        vDot = findViewById(R.id.v_dot);

        vTitle = findViewById(R.id.v_title);
        mLottieAnimationView = findViewById(R.id.lottie_view);
        mIconLottieAnimationView = findViewById(R.id.icon_lottie_view);
    }

    public ImageView getvImgGuide() {
        return vImgGuide;
    }

    public ImageView getvImg() {
        return vImg;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public LottieAnimationView getIconLottieAnimationView() {
        return mIconLottieAnimationView;
    }

    @Override
    public void initViewsValue() {
    }

    /**
     * @param entity     tab配置
     * @param iconRes    默认icon
     * @param titleRes   默认title
     * @param titleColor 默认title颜色
     */
    public void setViews(TabEntity entity, int iconRes, int titleRes, int titleColor) {
        this.mIconRes = iconRes;
        this.mTitleRes = titleRes;
        this.mTitleColor = titleColor;
        // The presenter holds the callback only weakly; the field mResourceCallback keeps it
        // reachable for as long as this view lives.
        mPresenter = new UITabPresenter(entity, mResourceCallback);
        if (entity != null) {
            // The title is shown only when non-empty and is hidden (GONE) otherwise.
            if (!TxtUtils.isEmpty(entity.getTitle())) {
                vTitle.setVisibility(View.VISIBLE);
                vTitle.setText(TxtUtils.isEmpty(entity.getTitle(), ""));
            } else {
                vTitle.setVisibility(View.GONE);
            }
            // The entity's colors are applied only when the normal color is non-empty; the p color
            // is passed as it is.
            if (!TextUtils.isEmpty(entity.getTitle_color())) {
                //设置字体颜色
                ViewUtils.setStateTextColor(vTitle, entity.getTitle_color(), entity.getTitle_color_p());
            }
        }
    }

    /**
     * Kept in a field so the presenter's WeakReference to it is not cleared while the view is
     * alive.
     */
    private UITabPresenter.ResourceCallback mResourceCallback = new UITabPresenter.ResourceCallback() {
        @Override
        public void onReady(String titleColor, String titleColorP, String icon, String iconP) {
            showImageText(titleColor, titleColorP, icon, iconP);
        }

        @Override
        public void onReady(String titleColor, String titleColorP, String icon, String iconP, String jsonFilePath, String imgsFilePath) {
            // Hides the static icon and marks the animation as shown; a load that returns false or
            // throws falls back to the static icons and colors.
            try {
                vImg.setVisibility(View.GONE);
                mLottieAnimationView.setTag(R.id.show_view, true);
                // When a composition is already loaded it is replayed from progress 0 instead of
                // being parsed again from the files.
                if (mLottieAnimationView.getComposition() != null) {
                    mLottieAnimationView.cancelAnimation();
                    mLottieAnimationView.setProgress(0);
                    mLottieAnimationView.playAnimation();
                    mLottieAnimationView.setVisibility(View.VISIBLE);
                } else {
                    boolean result = AnimUtils.showSdcardLottieEffects(mLottieAnimationView, new File(jsonFilePath), new File(imgsFilePath), 1);
                    if (!result) {
                        showImageText(titleColor, titleColorP, icon, iconP);
                    }
                }
            } catch (Exception e) {
                showImageText(titleColor, titleColorP, icon, iconP);
            }
        }

        // Returns at once while the icon animation runs. Otherwise it hides the main animation and
        // applies colors and icons only when both the normal and the p value are non-empty; the p
        // value goes in the third and fourth positions and the normal value in the others.
        private void showImageText(String titleColor, String titleColorP, String icon, String iconP) {
            if (mIconLottieAnimationView != null && mIconLottieAnimationView.isAnimating()) {
                return;
            }
            vImg.setVisibility(View.VISIBLE);
            mLottieAnimationView.setTag(R.id.show_view, false);
            mLottieAnimationView.cancelAnimation();
            mLottieAnimationView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(titleColor) && !TextUtils.isEmpty(titleColorP)) {
                //设置字体颜色
                ViewUtils.setStateTextColor(vTitle, titleColor, titleColor,
                        titleColorP, titleColorP, titleColor);
            }
            if (!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(iconP)) {
                //设置icon
                ViewUtils.setStateImageDrawable(vImg, ImageUtils.getBitmapDrawable(icon),
                        ImageUtils.getBitmapDrawable(icon),
                        ImageUtils.getBitmapDrawable(iconP),
                        ImageUtils.getBitmapDrawable(iconP),
                        ImageUtils.getBitmapDrawable(icon));
            }
        }

        @Override
        public void noResources() {
            //没有加载到皮肤资源，显示当前tab默认图标、标题颜色
            if (mIconRes > 0) {
                vImg.setImageResource(mIconRes);
            } else {
                AppUtils.onDestoryViewWithImage(vImg);
            }
            if (mTitleRes > 0) {
                vTitle.setVisibility(View.VISIBLE);
                vTitle.setText(mTitleRes);
            } else {
                vTitle.setVisibility(View.GONE);
            }
            // mTitleColor is read as a color state list resource; 0 keeps the current text color.
            if (mTitleColor > 0) {
                vTitle.setTextColor(getResources().getColorStateList(mTitleColor));
            }
        }

        @Override
        public void hideAnimationView() {
            vImg.setVisibility(View.VISIBLE);
            mLottieAnimationView.setVisibility(View.GONE);
        }
    };

    /**
     * A positive drbId shows a plain dot: its text is cleared and the drawable becomes its
     * background. sizeId gives a square side from a dimension resource, and the margins are
     * dimension resource ids. For example, setDot(id, 0, 0, 0) gives a wrap-content dot with zero
     * margins, and any value of 0 or below hides it.
     */
    public void setDot(int drbId, int sizeId, int topMargin, int rightMargin) {
        if (drbId > 0) {
            vDot.setText("");
            vDot.setBackgroundResource(drbId);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vDot.getLayoutParams();
            if (sizeId > 0) {
                lp.width = getResources().getDimensionPixelSize(sizeId);
                lp.height = lp.width;
            } else {
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            if (topMargin > 0) {
                lp.topMargin = getResources().getDimensionPixelSize(topMargin);
            } else {
                lp.topMargin = 0;
            }
            if (rightMargin > 0) {
                lp.rightMargin = getResources().getDimensionPixelSize(rightMargin);
            } else {
                lp.rightMargin = 0;
            }
            vDot.setVisibility(VISIBLE);
        } else {
            vDot.setVisibility(GONE);
        }
    }

    /**
     * Shows the text badge only when size is positive; size goes to setTextSize, which reads it in
     * sp.
     */
    public void setDotCount(int size, String content, int color, int drbId, int topMargin, int rightMargin) {
        if (size > 0) {
            vDot.setText(content);
            if (color > 0) {
                vDot.setTextColor(getResources().getColor(color));
            }
            vDot.setTextSize(size);
            // setDot wraps the content because sizeId is 0, but it clears the text, so the content
            // is set again afterwards.
            setDot(drbId, 0, topMargin, rightMargin);
            vDot.setText(content);
            // Shown even when drbId is 0 or below, which makes setDot hide the view, so a count
            // can appear with no background.
            vDot.setVisibility(VISIBLE);
        } else {
            vDot.setVisibility(GONE);
        }
    }

    /**
     * Reports the badge icon view, not the text dot.
     */
    public boolean isDotShow() {
        if (vDotIcon == null) return false;
        return vDotIcon.getVisibility() == VISIBLE;
    }

    /**
     * Follows the same margin rules as setDot but sets the image source and leaves the size alone.
     */
    public void setDotIcon(int drbId, int topMargin, int rightMargin) {
        if (drbId > 0) {
            vDotIcon.setImageResource(drbId);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vDotIcon.getLayoutParams();
            if (topMargin > 0) {
                lp.topMargin = getResources().getDimensionPixelSize(topMargin);
            } else {
                lp.topMargin = 0;
            }
            if (rightMargin > 0) {
                lp.rightMargin = getResources().getDimensionPixelSize(rightMargin);
            } else {
                lp.rightMargin = 0;
            }
            vDotIcon.setVisibility(VISIBLE);
        } else {
            vDotIcon.setVisibility(GONE);
        }
    }

    /**
     * Places the icon like setDotIcon, then plays its drawable once. The drawable must be an
     * AnimationDrawable, or the cast throws ClassCastException.
     */
    public void startDotAnim(int drbId, int topMargin, int rightMargin) {
        if (drbId > 0) {
            vDotIcon.setImageResource(drbId);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vDotIcon.getLayoutParams();
            if (topMargin > 0) {
                lp.topMargin = getResources().getDimensionPixelSize(topMargin);
            } else {
                lp.topMargin = 0;
            }
            if (rightMargin > 0) {
                lp.rightMargin = getResources().getDimensionPixelSize(rightMargin);
            } else {
                lp.rightMargin = 0;
            }
            vDotIcon.setVisibility(VISIBLE);
            AnimationDrawable mAnim = (AnimationDrawable) vDotIcon.getDrawable();
            mAnim.setOneShot(true);
            if (mAnim != null) {
                mAnim.start();
            }
        } else {
            vDotIcon.setVisibility(GONE);
        }
    }

    /**
     * The view is hidden before the animation stops; its drawable must be an AnimationDrawable or
     * null.
     */
    public void stopDotAnim() {
        vDotIcon.setVisibility(GONE);
        AnimationDrawable mAnim = (AnimationDrawable) vDotIcon.getDrawable();
        if (null != mAnim) {
            mAnim.stop();
        }
    }

    @Override
    public void onUIRefresh(String key, int vlaue, Object object) {

    }

    @Override
    public void runAction(String action, int actionId, Object data) {
        // actionId 1 first cancels the running icon animation, because otherwise showImageText
        // would skip the update. data must be the String id of the skin.
        if (TextUtils.equals(ACTION_SWITCH_SKIN, action)) {
            if (actionId == 1) {
                if (mIconLottieAnimationView != null && mIconLottieAnimationView.isAnimating()) {
                    mIconLottieAnimationView.cancelAnimation();
                    mIconLottieAnimationView.setVisibility(View.GONE);
                }
            }
            if (mPresenter != null) {
                mPresenter.switchRes((String) data);
            }
        }
    }

}
