/*
 * Custom view that renders the channel pop-up: a logo, a home-page button shown as either an image
 * or a text, and three pictures, each filled when the presenter calls the matching onInit method.
 * Each image slot loads its URL, reports a show through the presenter, and on click reports the
 * target and opens the deep link. The presenter arrives through setPresenter, called from the
 * presenter's constructor, so every callback relies on that binding having happened first.
 */
package com.pritenor.video.feature.channel.feature.popup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;

public class UIChannelPopUpDialog extends UIBase implements UIChannelPagePopUpContract.View {

    /**
     * Held as the concrete presenter type because setPresenter casts to it.
     */
    private UIChannelPagePopUpDialogPresenter mPresenter;
    private ImageView ivLogo;
    private ImageView ivHomePage;
    private TextView tvHomePage;
    private ImageView ivOne;
    private ImageView ivTwo;
    private ImageView ivThree;

    public UIChannelPopUpDialog(Context context) {
        this(context, null);
    }

    public UIChannelPopUpDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIChannelPopUpDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initFindViews() {
        // Inflates before the lookups because the ids below belong to this layout; an id the
        // layout lacks leaves its field null.
        inflateView(R.layout.layout_channel_popup_dialog);
        ivOne = findViewById(R.id.iv_pic_one);
        ivTwo = findViewById(R.id.iv_pic_two);
        ivThree = findViewById(R.id.iv_pic_three);
        ivLogo = findViewById(R.id.iv_logo);
        ivHomePage = findViewById(R.id.iv_open_home_page);
        tvHomePage = findViewById(R.id.tv_open_home_page);
    }


    @Override
    public void onInitLogo(String url, String target, String deepLink, BaseEntity baseEntity) {
        // Loading, show reporting and click wiring happen together, so the show statistic fires as
        // soon as the data arrives, independent of whether the image load succeeds.
        ImgUtils.load(ivLogo, url);
        mPresenter.statisticActionShow(baseEntity);
        ivLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click statistic uses the raw target while navigation uses the deep link
                // extracted from it; a null deep link is passed to openLink as it is.
                mPresenter.statisticActionClick(target);
                VUtils.getInstance().openLink(getContext(), deepLink, null, null, null, 0);
            }
        });
    }

    @Override
    public void onInitButton(String url, String title, String target, String deepLink, BaseEntity baseEntity) {
        // A non-empty image URL shows the image button and hides the text; otherwise the title
        // text is shown. Only the image branch reports show and click statistics; the text branch
        // just opens the deep link.
        if (!TextUtils.isEmpty(url)) {
            ivHomePage.setVisibility(VISIBLE);
            tvHomePage.setVisibility(GONE);
            ImgUtils.load(ivHomePage, url);
            mPresenter.statisticActionShow(baseEntity);
            ivHomePage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.statisticActionClick(target);
                    VUtils.getInstance().openLink(getContext(), deepLink, null, null, null, 0);
                }
            });
        } else {
            ivHomePage.setVisibility(GONE);
            tvHomePage.setVisibility(VISIBLE);
            tvHomePage.setText(title);
            tvHomePage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    VUtils.getInstance().openLink(getContext(), deepLink, null, null, null, 0);
                }
            });
        }

    }

    @Override
    public void onInitPicOne(String url, String target, String deepLink, BaseEntity baseEntity) {
        // Same pattern as the logo: load, report show, then on click report the target and open
        // the deep link. Pictures two and three repeat it with their own views.
        ImgUtils.load(ivOne, url);
        mPresenter.statisticActionShow(baseEntity);
        ivOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.statisticActionClick(target);
                VUtils.getInstance().openLink(getContext(), deepLink, null, null, null, 0);
            }
        });
    }

    @Override
    public void onInitPicTwo(String url,String target, String deepLink, BaseEntity baseEntity) {
        ImgUtils.load(ivTwo, url);
        mPresenter.statisticActionShow(baseEntity);
        ivTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.statisticActionClick(target);
                VUtils.getInstance().openLink(getContext(), deepLink, null, null, null, 0);
            }
        });
    }

    @Override
    public void onInitPicThree(String url,String target, String deepLink, BaseEntity baseEntity) {
        ImgUtils.load(ivThree, url);
        mPresenter.statisticActionShow(baseEntity);
        ivThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.statisticActionClick(target);
                VUtils.getInstance().openLink(getContext(), deepLink, null, null, null, 0);

            }
        });
    }

    @Override
    public void setPresenter(UIChannelPagePopUpContract.Presenter presenter) {
        // The cast ties this view to UIChannelPagePopUpDialogPresenter; passing another Presenter
        // implementation throws ClassCastException.
        mPresenter = (UIChannelPagePopUpDialogPresenter) presenter;
    }


}
