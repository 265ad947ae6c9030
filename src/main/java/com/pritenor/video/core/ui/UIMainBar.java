/*
 * Builds a top bar with a left icon and title, a centre area that shows either a search box with
 * its find icon or a plain title, and up to three right-hand icons. Each right slot pairs a static
 * ImageView with a Lottie animation view. While the animation view is running or shown, requests
 * to show the static icon are skipped. Tapping the animation view stops it, reveals the static
 * icon and passes the click to the slot's listener with the static icon as the clicked view. All
 * views are looked up in initFindViews, so every setter assumes that step has already run.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIMainBar extends UIBase{
    /**
     * Right slots are numbered right, right2 and right3. Each static icon here pairs with the
     * Lottie view of the same number below.
     */
    private ImageView vIconLeft;
    private ImageView vIconFind;
    private ImageView vIconRight;
    private ImageView vIconRight2;
    private ImageView vIconRight3;
    private TextView vSearch;
    private TextView vTitle;
    private LinearLayout vLeftLayout;
    private LinearLayout vRightLayout;
    private TextView vLeftTitle;
    private TextView vRightTitle;
    /**
     * Animation views for the three right slots. Each one's state is checked before the static
     * icon of the same slot is shown.
     */
    private LottieAnimationView vLottieAnimView;
    private LottieAnimationView vLottieAnimView2;
    private LottieAnimationView vLottieAnimView3;

    public UIMainBar(Context context) {
        super(context);
    }

    public UIMainBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIMainBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        // Inflates the bar layout first. Every field below stays null until its lookup runs here,
        // so setters called before this method cannot reach their views.
        inflateView(R.layout.ui_mainbar);
        vLeftLayout = findViewById(R.id.v_left_layout);
        vIconLeft = findViewById(R.id.v_icon_left);
        vSearch = findViewById(R.id.v_search);
        // Only the search text gets this font here; the titles are left as the layout defines
        // them.
        FontUtils.setTypeface(vSearch, FontUtils.MIPRO_NORMAL);
        vIconFind = findViewById(R.id.v_iconfind);
        vRightLayout = findViewById(R.id.v_right_layout);
        vIconRight3 = findViewById(R.id.v_icon_right3);
        vIconRight2 = findViewById(R.id.v_icon_right2);
        vIconRight = findViewById(R.id.v_icon_right);
        vLottieAnimView = findViewById(R.id.v_anim_right);
        vLottieAnimView2 = findViewById(R.id.v_anim_right2);
        vLottieAnimView3 = findViewById(R.id.v_anim_right3);
        vTitle = findViewById(R.id.v_title);
        vLeftTitle = findViewById(R.id.v_title_left);
        vRightTitle = findViewById(R.id.v_title_right);
    }

    /**
     * GONE removes the whole left group from layout instead of leaving a blank gap.
     */
    public void setvLeftLayout(boolean show) {
        vLeftLayout.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A resource id above zero shows the icon with that image; zero or a negative id removes the
     * icon. A null listener clears any earlier click handler, so a reused bar does not keep a
     * stale action.
     */
    public void setLeftLogo(int drawableRes, OnClickListener onClickListener) {
        if (drawableRes > 0) {
            vIconLeft.setVisibility(VISIBLE);
            vIconLeft.setImageResource(drawableRes);
        }else {
            vIconLeft.setVisibility(GONE);
        }
        if (onClickListener != null) {
            vIconLeft.setOnClickListener(onClickListener);
        }else {
            vIconLeft.setOnClickListener(null);
        }
    }

    /**
     * Follows the same rules as setLeftLogo: a positive id shows the image, anything else hides
     * it, and null clears the click handler.
     */
    public void setLeftIcon(int resId, OnClickListener onClickListener) {
        if (resId > 0) {
            vIconLeft.setVisibility(VISIBLE);
            vIconLeft.setImageResource(resId);
        }else {
            vIconLeft.setVisibility(GONE);
        }
        if (onClickListener == null) {
            vIconLeft.setOnClickListener(null);
        }else {
            vIconLeft.setOnClickListener(onClickListener);
        }
    }

    /**
     * Swaps the image only; visibility and click handler stay as they were.
     */
    public void setLeftIconImage(int resId) {
        vIconLeft.setImageResource(resId);
    }

    /**
     * Always makes the left title visible, whatever the text. A colorId of zero or less falls back
     * to c_8, the same default setTitle uses.
     */
    public void setLeftTitle(String text, int colorId) {
        vLeftTitle.setVisibility(VISIBLE);
        vLeftTitle.setText(TxtUtils.isEmpty(text, ""));
        if (colorId > 0) {
            vLeftTitle.setTextColor(getResources().getColor(colorId));
        }else {
            vLeftTitle.setTextColor(getResources().getColor(R.color.c_8));
        }
    }

    /**
     * One flag toggles both the right title and the whole right group. The first static right icon
     * is always hidden so the title takes its place, and the listener is set even when hiding.
     */
    public void setRightTitle(boolean show, OnClickListener onClickListener) {
        vRightTitle.setVisibility(show ? VISIBLE : GONE);
        vRightLayout.setVisibility(show ? VISIBLE : GONE);
        vIconRight.setVisibility(GONE);
        vRightTitle.setOnClickListener(onClickListener);
    }

    /**
     * Changes the search text only, without switching the bar into search mode; the two-argument
     * overload does that.
     */
    public void setSearchText(String text) {
        vSearch.setText(TxtUtils.isEmpty(text, ""));
    }

    /**
     * Replaces only the search background; setColorMode and setDefaultMode overwrite it again.
     */
    public void setSearchBg(){
        vSearch.setBackground(getContext().getResources().getDrawable(R.drawable.shape_bg_corners_c7_fan));
    }

    /**
     * setColorMode and setDefaultMode each set the same three things: search background, find icon
     * and search text colour. Switching from one to the other replaces all three.
     */
    public void setColorMode() {
        vSearch.setBackground(getContext().getResources().getDrawable(R.drawable.shape_search_color_mode));
        vIconFind.setImageResource(R.drawable.ic_search_v11_w);
        vSearch.setTextColor(getContext().getResources().getColor(R.color.c_white_30));
    }

    public void setDefaultMode() {
        vSearch.setBackground(getContext().getResources().getDrawable(R.drawable.shape_bg_corners_c7));
        vIconFind.setImageResource(R.drawable.ic_search_v11_b);
        vSearch.setTextColor(getContext().getResources().getColor(R.color.c_black_30));
    }



    /**
     * Search mode shows the search box and find icon and hides the centre title. setTitle does the
     * reverse, so whichever of the two was called last decides what the centre shows.
     */
    public void setSearchText(String text, OnClickListener onClickListener) {
        vSearch.setVisibility(VISIBLE);
        vIconFind.setVisibility(VISIBLE);
        vTitle.setVisibility(GONE);
        vSearch.setText(TxtUtils.isEmpty(text,""));
        vSearch.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the search click handler without touching text or visibility.
     */
    public void setSearchListener(OnClickListener onClickListener) {
        vSearch.setOnClickListener(onClickListener);
    }

    /**
     * For a positive res, the static icon is shown only when its animation view is neither
     * animating nor shown. The right group is still made visible, and the image and description
     * are set in both cases, so they are ready once the animation is dismissed. A res of zero or
     * less hides the icon and clears its description but leaves the right group as it is. The
     * listener goes to both the icon and the animation view.
     */
    public void setRight3Icon(int res, String desc, OnClickListener listener) {
        if (res > 0) {
            if (!isAnimationViewVisible(vLottieAnimView3)) {
                vIconRight3.setVisibility(VISIBLE);
            }
            vRightLayout.setVisibility(VISIBLE);
            vIconRight3.setImageResource(res);
            vIconRight3.setContentDescription(desc);
        }else {
            vIconRight3.setVisibility(GONE);
            vIconRight3.setContentDescription("");
        }
        vIconRight3.setOnClickListener(listener);
        setRightLottieIcon3(listener);
    }

    /**
     * Uses the same visibility rules as the three-argument form but leaves the description and
     * both click handlers unchanged.
     */
    public void setRight3Icon(int res) {
        if (res > 0) {
            if (!isAnimationViewVisible(vLottieAnimView3)) {
                vIconRight3.setVisibility(VISIBLE);
            }
            vRightLayout.setVisibility(VISIBLE);
            vIconRight3.setImageResource(res);
        }else {
            vIconRight3.setVisibility(GONE);
        }
    }

    /**
     * Slot 2 counterpart of setRight3Icon, checking vLottieAnimView2 instead.
     */
    public void setRight2Icon(int res, String desc, OnClickListener listener) {
        if (res > 0) {
            if (!isAnimationViewVisible(vLottieAnimView2)) {
                vIconRight2.setVisibility(VISIBLE);
            }
            vRightLayout.setVisibility(VISIBLE);
            vIconRight2.setImageResource(res);
            vIconRight2.setContentDescription(desc);
        }else {
            vIconRight2.setVisibility(GONE);
            vIconRight2.setContentDescription("");
        }
        vIconRight2.setOnClickListener(listener);
        setRightLottieIcon2(listener);
    }

    /**
     * Slot 1 counterpart of setRight3Icon, checking vLottieAnimView instead.
     */
    public void setRightIcon(int res, String desc, OnClickListener listener) {
        if (res > 0) {
            if (!isAnimationViewVisible(vLottieAnimView)) {
                vIconRight.setVisibility(VISIBLE);
            }
            vRightLayout.setVisibility(VISIBLE);
            vIconRight.setImageResource(res);
            vIconRight.setContentDescription(desc);
        }else {
            vIconRight.setVisibility(GONE);
            vIconRight.setContentDescription("");
        }
        vIconRight.setOnClickListener(listener);
        setRightLottieIcon(listener);
    }


    /**
     * Image only; visibility, description and click handler are untouched.
     */
    public void setRightIconImage(int resId) {
        vIconRight.setImageResource(resId);
    }

    /**
     * The URL overloads load the image through ImgUtils but never change visibility, so the icon
     * only appears if it is already visible.
     */
    public void setRight3Icon(String url){
        ImgUtils.load(vIconRight3, url);
    }
    public void setRight2Icon(String url){
        ImgUtils.load(vIconRight2, url);
    }

    public void setRightIcon(String url){
        ImgUtils.load(vIconRight, url);
    }


    /**
     * Loads the image and sets the click handler on both the icon and its animation view, leaving
     * visibility alone.
     */
    public void setRight3Icon(String url, OnClickListener listener){
        ImgUtils.load(vIconRight3, url);
        vIconRight3.setOnClickListener(listener);
        setRightLottieIcon3(listener);
    }
    public void setRight2Icon(String url, OnClickListener listener){
        ImgUtils.load(vIconRight2, url);
        vIconRight2.setOnClickListener(listener);
        setRightLottieIcon2(listener);
    }
    public void setRightIcon(String url, OnClickListener listener){
        ImgUtils.load(vIconRight, url);
        vIconRight.setOnClickListener(listener);
        setRightLottieIcon(listener);
    }
    /**
     * The find icon set here lasts until the next setColorMode or setDefaultMode call replaces it.
     */
    public void setSearchIcon(int resId) {
        vIconFind.setImageResource(resId);
    }

    /**
     * Wraps the caller's listener for the animation view. The tap first stops and hides the
     * animation, then shows the static icon, and only then calls the listener with vIconRight as
     * the view. Callers therefore see the same view for both taps.
     */
    private void setRightLottieIcon(OnClickListener listener) {
        vLottieAnimView.setOnClickListener(v -> {
            hideAnimationView(vLottieAnimView);
            vIconRight.setVisibility(VISIBLE);
            listener.onClick(vIconRight);
        });
    }

    private void setRightLottieIcon2(OnClickListener listener) {
        vLottieAnimView2.setOnClickListener(v -> {
            hideAnimationView(vLottieAnimView2);
            vIconRight2.setVisibility(VISIBLE);
            listener.onClick(vIconRight2);
        });
    }

    private void setRightLottieIcon3(OnClickListener listener) {
        vLottieAnimView3.setOnClickListener(v -> {
            hideAnimationView(vLottieAnimView3);
            vIconRight3.setVisibility(VISIBLE);
            listener.onClick(vIconRight3);
        });
    }

    /**
     * Acts only while the animation is running; an animation view that has stopped but is still
     * visible stays on screen. INVISIBLE keeps the view's space in the layout.
     */
    private void hideAnimationView(LottieAnimationView animationView) {
        if (animationView != null && animationView.isAnimating()) {
            animationView.cancelAnimation();
            animationView.setVisibility(INVISIBLE);
        }
    }

    /**
     * True while the animation runs, or while the view and all its ancestors are visible as
     * isShown reports. A null view counts as not visible.
     */
    private boolean isAnimationViewVisible(LottieAnimationView animationView) {
        return animationView != null && (animationView.isAnimating() || animationView.isShown());
    }

    /**
     * A request to show is dropped while the slot's animation view is visible, so the static icon
     * never appears alongside it; GONE or INVISIBLE is always applied. For example, VISIBLE during
     * a running animation returns without any change.
     */
    public void setRightIconVisibility(int visibility) {
        if (visibility == View.VISIBLE && isAnimationViewVisible(vLottieAnimView)) {
            return;
        }
        vIconRight.setVisibility(visibility);
    }

    /**
     * Same rule as setRightIconVisibility, checked against vLottieAnimView2.
     */
    public void setRight2IconVisibility(int visibility) {
        if (visibility == View.VISIBLE && isAnimationViewVisible(vLottieAnimView2)) {
            return;
        }
        vIconRight2.setVisibility(visibility);
    }

    /**
     * Same rule as setRightIconVisibility, checked against vLottieAnimView3.
     */
    public void setRight3IconVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            boolean isAnimatingOrVisible = isAnimationViewVisible(vLottieAnimView3);
            if (isAnimatingOrVisible) {
                return;
            }
        }
        vIconRight3.setVisibility(visibility);
    }

    /**
     * Takes a colour value, not a resource id as setTitle's colorId does.
     */
    public void setTitleColor(int color) {
        vTitle.setTextColor(color);
    }

    /**
     * Title mode hides the search box and find icon. For example, colorId 0 gives c_8 text.
     */
    public void setTitle(String text, int colorId) {
        vSearch.setVisibility(GONE);
        vIconFind.setVisibility(GONE);
        vTitle.setVisibility(VISIBLE);
        vTitle.setText(TxtUtils.isEmpty(text, ""));
        if (colorId > 0) {
            vTitle.setTextColor(getResources().getColor(colorId));
        }else {
            vTitle.setTextColor(getResources().getColor(R.color.c_8));
        }
    }

    public void reLayoutOnHot() {
        // The cast requires the search view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vSearch.getLayoutParams();
        if (layoutParams != null) {
            // Margins are changed in place on the existing params: 16dp at the start and 12dp at
            // the end, read as pixel offsets.
            layoutParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.dp_16));
            layoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.dp_12));
        }
    }

    /**
     * Edges are in pixels relative to the parent and only mean something after layout has run.
     */
    public int getSearchTextLeft() {
        return vSearch.getLeft();
    }

    public int getSearchTextRight() {
        return vSearch.getRight();
    }

    /**
     * These getters hand out the live views. Visibility changes made through them skip the
     * animation checks that the setters apply.
     */
    public ImageView getvIconRight3() {
        return vIconRight3;
    }

    public ImageView getvIconRight2() {
        return vIconRight2;
    }

    public ImageView getvIconRight() {
        return vIconRight;
    }

    public LottieAnimationView getvLottieAnimView() {
        return vLottieAnimView;
    }

    public LottieAnimationView getvLottieAnimView2() {
        return vLottieAnimView2;
    }

    public LottieAnimationView getvLottieAnimView3() {
        return vLottieAnimView3;
    }
}
