/*
 * Title bar for a channel page with an optional back button, a title shown as an image or as text,
 * and a search field whose hint rotates through suggested keywords. Setup runs in the UIBase
 * hooks: initFindViews inflates and looks up the views, then initViewsValue configures the hint
 * flipper and the default background. The presenter later drives onInitSearchEditText,
 * onInitBackButton and onInitTitleBar with server data. The back button must be set up before the
 * title, because the title margin depends on its visibility. Top color and search bar color
 * strings go through Color.parseColor, which throws on a string it cannot parse.
 */
package com.pritenor.video.feature.channel.feature.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VUtils;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.feature.maskview.base.DimenUtil;
import com.pritenor.video.feature.channel.view.FlipperEditTextHelper;
import com.pritenor.video.feature.channel.view.FlipperEditTextLayout;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.MiuiUtils;

import java.util.List;

public class UIChannelSearchBar extends UIBase implements UIChannelBarContract.View {
    private static final String TAG = "UIChannelSearchBar";
    /**
     * Stored as the concrete presenter class because setPresenter casts to it.
     */
    private UIChannelBarPresenter mPresenter;
    private ImageView vBack;
    private ImageView vSearchIcon;
    private ImageView vTitleImg;
    private TextView vTitleText;
    private EditText vEditText;
    private FlipperEditTextLayout vFlipperlayout;
    /**
     * Created in initViewsValue and null until then; onInitSearchEditText relies on it existing.
     */
    private FlipperEditTextHelper mFlipperHelper;


    public UIChannelSearchBar(Context context) {
        super(context);
    }

    public UIChannelSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.layout_ui_channel_search_bar);
        vBack = findViewById(R.id.iv_back);
        vTitleImg = findViewById(R.id.iv_title);
        vTitleText = findViewById(R.id.tv_title);
        vEditText = findViewById(R.id.v_edit);
        vFlipperlayout = findViewById(R.id.layout_flipper_edit);
        vSearchIcon = findViewById(R.id.iv_search_icon);
    }

    @Override
    public void initViewsValue() {
        super.initViewsValue();
        // The helper drives the vertical scrolling of hint texts over the edit text. The black
        // hint color set here is only a default that onInitSearchEditText replaces once data
        // arrives.
        mFlipperHelper = new FlipperEditTextHelper(vFlipperlayout, new Handler());
        mFlipperHelper.setEditText(vEditText);
        mFlipperHelper.setHintTextColor(getResources().getColor(R.color.c_black));
        mFlipperHelper.setHintTextSize(33);
        mFlipperHelper.setAnimationInterval(3000);
        mFlipperHelper.setGravity(Gravity.CENTER);
        vFlipperlayout.setHelper(mFlipperHelper);
        // Neutral background until onInitBackButton applies a top color or restores this same
        // value.
        setBackgroundColor(Color.parseColor("#EEF0F2"));
    }

    @Override
    public void initViewsEvent() {
        super.initViewsEvent();
    }

    @Override
    public void setPresenter(UIChannelBarContract.Presenter presenter) {
        mPresenter = (UIChannelBarPresenter) presenter;
    }

    @Override
    public void onInitBackButton(boolean showBackButton, String backButtonImg, String topColor, String defaultTarget) {
        // Visibility follows the flag; the show report, the image and the click handler are set
        // only when the button is shown.
        vBack.setVisibility(showBackButton ? VISIBLE : GONE);
        if (showBackButton) {
            CReport.reportChannelPageBackShow();
            // An image URL wins. Without one, a top color switches to the white arrow, and with
            // neither the layout's own image stays.
            if (!TextUtils.isEmpty(backButtonImg)) {
                ImgUtils.load(vBack, backButtonImg);
            } else if (!TextUtils.isEmpty(topColor)) {
                vBack.setImageResource(R.drawable.ic_arrow_left_back_white);
            }
            vBack.setOnClickListener((view) -> {
                // A non-empty target is opened as a link; otherwise the hosting Activity is
                // finished, and nothing is closed if the context is not an Activity. The click is
                // reported in every case.
                if (!TextUtils.isEmpty(defaultTarget)) {
                    VUtils.getInstance().openLink(getContext(), defaultTarget, null, null, null, 0);
                } else {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
                CReport.reportChannelPageChannelPageClick();
            });
        }
        // The top color decides both the background and the status bar. A color turns status bar
        // dark mode off; no color turns it on and restores the default background.
        if (!TextUtils.isEmpty(topColor)) {
            setBackgroundColor(Color.parseColor(topColor));
            MiuiUtils.setStatusBarDarkMode(getContext(),false);
        } else {
            MiuiUtils.setStatusBarDarkMode(getContext(),true);
            setBackgroundColor(Color.parseColor("#EEF0F2"));
        }
        
    }

    @Override
    public void onInitTitleBar(String topIconUrl, boolean switchToWhite, String topText) {
        // An icon URL shows the image title and hides the text; otherwise the text title is shown.
        if (!TextUtils.isEmpty(topIconUrl)) {
            vTitleImg.setVisibility(VISIBLE);
            vTitleText.setVisibility(GONE);
            ImgUtils.load(vTitleImg, topIconUrl);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vTitleImg.getLayoutParams();
            // Depends on onInitBackButton having run: with the back button gone the title gets a
            // 20 dp left margin, otherwise 0.
            if (vBack.getVisibility() == GONE) {
                params.leftMargin = DimenUtil.dp2px(getContext(), 20);
            } else {
                params.leftMargin = 0;
            }
            vTitleImg.setLayoutParams(params);
        } else {
            vTitleImg.setVisibility(GONE);
            vTitleText.setVisibility(VISIBLE);
            vTitleText.setText(topText);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vTitleText.getLayoutParams();
            if (vBack.getVisibility() == GONE) {
                params.leftMargin = DimenUtil.dp2px(getContext(), 20);
            } else {
                params.leftMargin = 0;
            }
            vTitleText.setLayoutParams(params);
            // Only switches to white; with false the text keeps whatever color it already has.
            if (switchToWhite) {
                vTitleText.setTextColor(getContext().getResources().getColor(R.color.c_white));
            }
        }
    }

    @Override
    public void onInitSearchEditText(boolean searchBar, boolean hasTopColor, List<String> searchKeyWords, String defaultKey, String searchBarColor) {
        // The search field is hidden when search is off or there are no keywords, for example an
        // empty list, and in that case the flipper is never started.
        if (!searchBar || searchKeyWords == null || searchKeyWords.size() <= 0) {
            vSearchIcon.setVisibility(GONE);
            vEditText.setVisibility(GONE);
            vFlipperlayout.setVisibility(GONE);
        } else {
            vEditText.setVisibility(VISIBLE);
            vFlipperlayout.setVisibility(VISIBLE);
            vSearchIcon.setVisibility(VISIBLE);
            // The keyword list feeds the rotating hint, and scrolling starts right away.
            mFlipperHelper.setHintTextList(searchKeyWords);
            mFlipperHelper.startTextVerticalScroll();
            vEditText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap opens the search page with the currently shown hint as its parameter,
                    // plus a bundle carrying a 13 dp left offset under search_bar_left.
                    CReport.reportSearchStart(4);
                    Bundle bundle = new Bundle();
                    bundle.putInt("search_bar_left", DimenUtil.dp2px(getContext(), 13));
                    String uri = VEntitys.createLinkHostTitleParam("Search", mFlipperHelper.getCurrentTextHint());
                    VUtils.getInstance().openLink(getContext(), uri, null, bundle, null, 0);
                }
            });
            // A custom bar color pairs with a white icon and hint; without one the bar is white
            // with a black icon and hint.
            if (!TextUtils.isEmpty(searchBarColor)) {
                vFlipperlayout.setBackground(getSearchEditTextBackGroundDrawable(searchBarColor));
                vSearchIcon.setImageResource(R.drawable.ic_arrow_search_white);
                mFlipperHelper.setHintTextColor(getResources().getColor(R.color.c_white));
            } else {
                vFlipperlayout.setBackground(getSearchEditTextBackGroundDrawable("#ffffff"));
                vSearchIcon.setImageResource(R.drawable.ic_arrow_search_black);
                mFlipperHelper.setHintTextColor(getResources().getColor(R.color.c_black));
            }
        }
    }

    /**
     * Builds a new rounded background for the search field on each call; colorStr must be
     * parseable by Color.parseColor, for example "#ffffff".
     */
    private GradientDrawable getSearchEditTextBackGroundDrawable(String colorStr) {
        GradientDrawable drawable = new GradientDrawable();// 创建drawable
        drawable.setColor(Color.parseColor(colorStr));
        drawable.setCornerRadius(DimenUtil.dp2px(getContext(), 15));// 设置圆角
        return drawable;
    }

}
