/*
 * A reward card showing a background image from a URL, a title and, for the user's own coin card,
 * the current cash and coin amounts. SetData is the entry point: it stores the entity, decides
 * from the host of its target link whether this is the user-coin card, and then calls setViews.
 * setViews and setCashAndCoin therefore rely on data and isUserCoin being set first. A tap needs a
 * network connection. The user-coin card also needs a signed-in account, and sign-in is requested
 * first when there is none. Each path that gets past these checks opens the entity's target link.
 */
package com.pritenor.video.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.account.LoginDialogUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import miuix.animation.Folme;

public class UICoinItem extends UIBase {
    private static final String TAG = "UICoinItem";
    private LinearLayout vLayout;
    private TextView vTitle;
    private TextView vSubTitle;
    private TextView vSubTitle2;
    private TinyCardEntity data;
    /**
     * True only when the entity's target link has the host "UserCoin". It gates the title, the
     * amount texts and the sign-in requirement on click.
     */
    private boolean isUserCoin;

    public UICoinItem(Context context) {
        super(context);
    }

    public UICoinItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UICoinItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_coin_item);
        vLayout = (LinearLayout) findViewById(R.id.v_layout);
        vTitle = (TextView) findViewById(R.id.v_title);

        vSubTitle = (TextView) findViewById(R.id.v_subtitle);
        vSubTitle2 = (TextView) findViewById(R.id.v_subtitle2);
        Folme.useAt(vLayout).touch().handleTouchOf(vLayout);
    }

    /**
     * A null bgUrl skips loading and leaves the current background.
     */
    public void setViews(String bgUrl, String color, String title, String title2, String title3, OnClickListener listener) {
        if (bgUrl != null) {
            // The bitmap goes into a custom target because it becomes the layout's background. The
            // placeholder is shown while loading and again when the request is cleared, and a
            // failure only logs, so the placeholder set at load start stays.
            Glide.with(getContext()).as(Bitmap.class).load(bgUrl).placeholder(R.drawable.ic_cash_default)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            LogUtils.d("coin load success");
                            Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
                            // View.setBackground exists from API 16 (Jelly Bean); on older devices
                            // no background is set.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                vLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                vLayout.setBackground(placeholder);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            LogUtils.d("coin load failed");
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                vLayout.setBackground(placeholder);
                        }
                    });
        }
        // The title is shown only on the user-coin card, and color must be a string
        // Color.parseColor accepts, such as "#FF6600".
        if (title != null && isUserCoin) {
            vTitle.setText(title);
            vTitle.setTextColor(Color.parseColor(color));
        }
        vLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the user-coin card the network is checked first, then the account state. A
                // signed-in user goes straight to the link; otherwise the link opens only after a
                // successful sign-in, and a failed sign-in does nothing.
                if (isUserCoin) {
                    if (!NetworkUtils.isNetworkConnected(getContext())) {
                        ToastUtils.getInstance().showToast(R.string.v_network_failed);
                        return;
                    }
                    if (UserManager.getInstance().isLoginXiaomiAccount()) {
                        CUtils.getInstance().openLink(getContext(), data.getTarget(), data.getTargetAddition(), null, null, 0);
                    } else if (AppMagicConfig.isForMiUi) {
                        // The cast requires this view to sit in an Activity context. MIUI builds
                        // use the system account sign-in rather than the in-app dialog.
                        UserManager.getInstance().requestSystemLoginWithCallback((Activity) getContext(), new UserManager.LoginResultListener() {
                            @Override
                            public void onSuccess() {
                                CUtils.getInstance().openLink(getContext(), data.getTarget(), data.getTargetAddition(), null, null, 0);
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    } else {
                        // Other builds show the app's own login dialog, and the link opens from
                        // its success callback.
                        LoginDialogUtils.showLoginDialog(getContext(), new AccountFactory.IAccountResultCallback() {
                            @Override
                            public void onLoginSuccess(int errorCode, UserInfo UserInfo) {
                                CUtils.getInstance().openLink(getContext(), data.getTarget(), data.getTargetAddition(), null, null, 0);
                            }

                            @Override
                            public void onFailed(int type, int errorCode, String message) {

                            }
                        });
                    }
                } else {
                    // Any other card needs only a network connection before its link opens.
                    if (!NetworkUtils.isNetworkConnected(getContext())) {
                        ToastUtils.getInstance().showToast(R.string.v_network_failed);
                        return;
                    }
                    CUtils.getInstance().openLink(getContext(), data.getTarget(), data.getTargetAddition(), null, null, 0);
                }
            }
        });

    }

    /**
     * Must be called before setCashAndCoin or a click, since both read data and isUserCoin. For
     * example, a target whose link host is "UserCoin" marks the user-coin card; any other host
     * makes a plain link card whose amounts stay hidden.
     */
    public void SetData(TinyCardEntity data1) {
        data = data1;
        isUserCoin = "UserCoin".equals(CEntitys.getLinkEntity(data.getTarget()).getHost());
        setViews(data.getImageUrl(), data.getbgColour(), data.getTitle(), data.getSubTitle(), null, null);
    }

    public void setCashAndCoin(String cash, String coin) {
        //如果coin == 0或者null，都不显示
        if (TxtUtils.isEmpty(cash) || TxtUtils.equals(cash, "0") || !isUserCoin) {
            vSubTitle.setVisibility(INVISIBLE);
        } else {
            vSubTitle.setVisibility(VISIBLE);
            vSubTitle.setText(cash + getContext().getString(R.string.v_cash_name));
            // A colour string that cannot be parsed is caught here, and the text keeps its current
            // colour.
            try {
                vSubTitle.setTextColor(Color.parseColor(data.getbgColour()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onUserGrowthCashChanged: ===" + cash);
        }

        if (TxtUtils.isEmpty(coin) || TxtUtils.equals(coin, "0") || !isUserCoin) {
            vSubTitle2.setVisibility(INVISIBLE);
        } else {
            vSubTitle2.setVisibility(VISIBLE);
            vSubTitle2.setText(coin + getContext().getString(R.string.v_coin_name));

            try {
                vSubTitle2.setTextColor(Color.parseColor(data.getbgColour()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onUserGrowthCashChanged: ===" + coin);
        }
    }

}
