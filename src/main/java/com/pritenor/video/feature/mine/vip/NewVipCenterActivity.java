/*
 * Drives the membership center screen, which is a recycler of cards built on demand by type code,
 * plus a purchase button in the title bar. VipPresenter loads the feed, products, user info and
 * membership time, and answers through mUIRefreshListener, which fills the cards. Buying runs
 * through the presenter to create an order or an auto-renew signing, then through the IMibi SDK,
 * whose result returns in onActivityResult and is confirmed with a status query. If the user is
 * not logged in, the pay intent is kept in mIsClickPay and replayed from the account listener once
 * login completes. NewBossManager observers are notified on success and failed on destroy.
 */
package com.pritenor.video.feature.mine.vip;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.core.ui.card.UICardTitleBar;
import com.pritenor.video.core.ui.card.UIEvenLong;
import com.pritenor.video.feature.mine.vip.card.UIVipAccount;
import com.pritenor.video.feature.mine.vip.card.UIVipActivateCode;
import com.pritenor.video.feature.mine.vip.card.UIVipCoupon;
import com.pritenor.video.feature.mine.vip.card.UIVipPay;
import com.pritenor.video.feature.mine.vip.card.UIVipProduct;
import com.pritenor.video.feature.mine.vip.card.UIVipRight;
import com.pritenor.video.feature.mine.vip.card.UIVipService;
import com.pritenor.video.feature.mine.vip.listener.OnVipUIRefreshListener;
import com.pritenor.video.feature.mine.vip.presenter.VipPresenter;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.boss.bossinterface.AssetsRequestCallback;
import com.pritenor.video.framework.boss.bossinterface.IGetProductInterface;
import com.pritenor.video.framework.boss.entity.VipAssetsEntity;
import com.pritenor.video.framework.boss.entity.VipAutoSigningEntity;
import com.pritenor.video.framework.boss.entity.VipOrderEntity;
import com.pritenor.video.framework.boss.entity.VipProductsEntity;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIViewSwitcher;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.elrerel.sdk.IMibi;
import com.elrerel.sdk.MibiFactory;

import java.lang.reflect.Field;

/**
 * New vip center page, including the vip column recommendation and
 * vip product purchase function module
 */

public class NewVipCenterActivity extends CoreOnlineAppCompatActivity implements View.OnClickListener {
    private static final String TAG = "NewVipCenterActivity";
    private View mLayoutTopTitle;
    private View mLayoutContentView;
    private ImageView mVipBack;
    private TextView mVipExpense;
    private VipPresenter mVipPresenter;
    /**
     * Set from the first order in onCreateOrder and read later in onActivityResult to query the
     * payment status, so it holds the most recently created order.
     */
    private String mOrderId;
    /**
     * Deduct id from the last auto-renew signing response, passed to the sign-status query when
     * the deduct flow returns successfully.
     */
    private String mDeductId;
    /**
     * Running sum of every vertical scroll delta, used both to move the top background and to fade
     * in the title bar.
     */
    private int mRecyclerViewScrolledY = 0;
    /**
     * True while a pay click is waiting for login; the account listener consumes it, and onRestart
     * clears it if the user came back still logged out.
     */
    private boolean mIsClickPay;
    /**
     * Value of the "position" parameter from the launch link, or -1 when there is no link or no
     * such parameter; the value 3 makes the page finish with a result after payment or after a
     * membership time is found.
     */
    private int mFromPosition;
    private static final int DEDUCT_REQUEST_CODE = 100; // Request code of the auto-renew deduct flow
    private static final int FEEDBACK_REQUEST_CODE = 2019; // Request code returned from feedback

    private UIRecyclerView mCardRecyclerView;
    private ImageView mVipTopBackground;
    /**
     * Card factory callback handed to UICoreFactory, which maps each type code to a card instance.
     * Some cards are also kept in fields so later responses can reach them, and creating the
     * account or product card is what starts their data requests.
     */
    private IUIRecyclerCreateListener mCreateCardListener = new IUIRecyclerCreateListener() {
        @Override
        public UIRecyclerBase onCreateUI(Context context, int uiType, ViewGroup parent, int id) {
            // The title bar card reports two separate premium events on each click.
            if (uiType == 3) {
                mUIVipFilms = new UICardTitleBar(context, parent, id);
                mUIVipFilms.setVipClickListener(() -> {
                    CReport.reportPremiumClickEvent("premium_zone_click");
                    CReport.reportPremiumClickEvent("premium_zone_video_show");
                });
                return mUIVipFilms;
            } else if (uiType == 130) {
                mUIVipAccount = new UIVipAccount(context, parent, id);
                // The account data request starts only once this card exists, so the user info
                // callback always has a card to update.
                getAccountInfo();
                return mUIVipAccount;
            } else if (uiType == 131) {
                mUIVipProduct = new UIVipProduct(context, parent, id);
                // Keeps the pay card in step with the product selection, and null-checks it
                // because the pay card may not have been created yet.
                mUIVipProduct.setOnSelectProductChangeListener(new UIVipProduct.OnSelectProductChangeListener() {
                    @Override
                    public void onSelectProduct(boolean hasSelectProduct) {
                        if (mUIVipPay != null) {
                            mUIVipPay.updateView(hasSelectProduct);
                        }
                    }

                    @Override
                    public void onDefaultSelectProduct(boolean isAutoRenew) {
                        if (mUIVipPay != null) {
                            mUIVipPay.updateDefaultView(isAutoRenew);
                        }
                    }
                });
                // The product list is requested as soon as the product card is built; its response
                // also decides between the main view and the error view.
                getVipProduct();
                return mUIVipProduct;
            } else if (uiType == 132) {
                UIVipActivateCode uiVipActivateCode = new UIVipActivateCode(context, parent, id);
                return uiVipActivateCode;
            } else if (uiType == 133) {
                // Kept in a field because the selected payment channel and pay type are read from
                // this card when an order or signing is sent and when the result is reported.
                mUIVipPay = new UIVipPay(context, parent, id);
                return mUIVipPay;
            } else if (uiType == 134) {
                UIVipCoupon vipCoupon = new UIVipCoupon(context, parent, id);
                return vipCoupon;
            } else if (uiType == 135) {
                UIVipRight vipRight = new UIVipRight(context, parent, id);
                return vipRight;
            } else if (uiType == 136) {
                // Kept so the auto-pay layout can be shown once products load and so the
                // purchase-history click can be replayed after login.
                mUIVipService = new UIVipService(context, parent, id);
                return mUIVipService;
            } else if (uiType == 19) {
                // The film list card's row click only logs, while its hook image click reports a
                // premium event.
                mUIVipFilmList = new UIEvenLong(context, parent, id);
                mUIVipFilmList.setUIClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d("XXXX", "vip film list click");
                    }
                });
                mUIVipFilmList.setHookImageClickListener((View view) -> {
                    CReport.reportPremiumClickEvent("premium_zone_video_click");
                });
                return mUIVipFilmList;
            }
            // Any unknown type code yields null, leaving that card to the factory.
            return null;
        }
    };
    /**
     * Receives every presenter result; each method updates only the cards that already exist and
     * ignores missing data.
     */
    private OnVipUIRefreshListener mUIRefreshListener = new OnVipUIRefreshListener() {
        @Override
        public void onGetVipHomeFeed(ChannelEntity entity) {
            // A null or empty feed leaves the recycler unchanged instead of clearing it.
            if (entity == null || entity.getList() == null || entity.getList().size() <= 0) {
                Log.d(TAG, "entity data = null");
                return;
            }
            // Setting the feed is what makes the recycler build its cards through
            // mCreateCardListener.
            mCardRecyclerView.onUIRefresh("ACTION_SET_VALUE", 0, entity);
        }

        @Override
        public void onVipAccountGetUserInfo(UserInfo userInfo) {
            // Without an account card there is nothing to update; a null userInfo is still passed
            // on so the card can show its logged-out state.
            if (mUIVipAccount == null) {
                return;
            }
            if (userInfo != null) {
                LogUtils.d("XXXX", "onVipAccountGetUserInfo:" + userInfo.toString());
            }
            mUIVipAccount.updateView(userInfo);
        }

        @Override
        public void onVipProductsRefresh(VipProductsEntity entity) {
            // An empty product list is ignored, so the card keeps whatever it showed before.
            if (mUIVipProduct == null || entity == null || entity.getData() == null || entity.getData().size() <= 0) {
                return;
            }
            mUIVipProduct.updateData(entity.getData());
            // The auto-pay layout is only ever turned on here, when at least one loaded product is
            // auto-renew.
            if (mUIVipProduct.hasAutoRenewProduct() && mUIVipService != null) {
                mUIVipService.setAutoPayLayoutVisible(true);
            }
        }

        @Override
        public void onCreateOrder(boolean isSuccess, VipOrderEntity entity, HttpException e) {
            Log.d("XXXXXX", "onCreateOrder --- isCreateOrderSuccess: " + isSuccess);
            // On failure nothing is shown beyond a log entry, and the stored order id keeps its
            // previous value.
            if (isSuccess) {
                if (entity == null || entity.getData() == null || entity.getData().getOrder() == null
                        || entity.getData().getOrder().size() <= 0) {
                    Log.d(TAG, "order info = null");
                    return;
                }
                // Only the first order in the response is paid; any others are ignored.
                VipOrderEntity.DataBean.OrderBean info = entity.getData().getOrder().get(0);
                // Stored before launching payment because the payment result comes back later
                // through onActivityResult, which needs this id to query the order status.
                mOrderId = info.getOrderId();
                if (mUIVipAccount != null) {
                    mUIVipAccount.setOrderId(mOrderId);
                }
                // Copies the order fields one by one into a JSON string, which is the order format
                // passed to payForOrder.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("createTime", info.getCreateTime());
                jsonObject.addProperty("expireTime", info.getExpireTime());
                jsonObject.addProperty("locale", info.getLocale());
                jsonObject.addProperty("marketType", info.getMarketType());
                jsonObject.addProperty("msgId", info.getMsgId());
                jsonObject.addProperty("orderDesc", info.getOrderDesc());
                jsonObject.addProperty("orderFee", info.getOrderFee());
                jsonObject.addProperty("orderId", info.getOrderId());
                jsonObject.addProperty("region", info.getRegion());
                jsonObject.addProperty("returnUrl", info.getReturnUrl());
                jsonObject.addProperty("sender", info.getSender());
                jsonObject.addProperty("senderSign", info.getSenderSign());
                jsonObject.addProperty("xiaomiId", info.getXiaomiId());
                jsonObject.addProperty("notifyUrl", info.getNotifyUrl());

                Bundle extraInfo = new Bundle();
                extraInfo.putBoolean("useBalance", true);
                // The payment channel comes from the pay card with false for a one-off purchase;
                // without a pay card an empty channel is sent.
                extraInfo.putString("channel", mUIVipPay != null ? mUIVipPay.getPayment(false) : "");

                IMibi mibi = MibiFactory.getMibi(NewVipCenterActivity.this);
                extraInfo.putString("mibi_extra_params", "1,1,1,1,1");
                // Starts the external payment flow; its outcome arrives in onActivityResult under
                // request code 424.
                mibi.payForOrder(NewVipCenterActivity.this, jsonObject.toString(),
                        null, extraInfo);
            } else {//create order fail
                Log.d("XXXXXX", "onFail");
            }
        }

        @Override
        public void onAutoSign(boolean isSuccess, VipAutoSigningEntity entity, HttpException e) {
            // Unlike order creation, a failed signing is only logged and nothing else happens.
            Log.d("XXXXXX", "onCreateOrder --- isAutoSignSuccess: " + isSuccess);
            if (isSuccess) {
                // The signing response carries a single order object, not a list.
                if (entity == null || entity.getData() == null || entity.getData().getOrder() == null) {
                    Log.d(TAG, "auto sign info = null");
                    return;
                }
                VipAutoSigningEntity.DataBean.OrderBean info = entity.getData().getOrder();
                // Saved so the deduct result handler can query the signing status with the same
                // id.
                mDeductId = info.getMarketDeductId();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("extraInfo", info.getExtraInfo());
                jsonObject.addProperty("marketDeductId", info.getMarketDeductId());
                jsonObject.addProperty("marketType", info.getMarketType());
                jsonObject.addProperty("msgId", info.getMsgId());
                jsonObject.addProperty("notifyUrl", info.getNotifyUrl());
                jsonObject.addProperty("orderDesc", info.getOrderDesc());
                jsonObject.addProperty("sender", info.getSender());
                jsonObject.addProperty("senderSign", info.getSenderSign());
                jsonObject.addProperty("xiaomiId", info.getXiaomiId());

                IMibi mibi = MibiFactory.getMibi(NewVipCenterActivity.this);

                Bundle extraInfo = new Bundle();
                // Passing DEDUCT_REQUEST_CODE lets onActivityResult tell the deduct result apart
                // from the one-off payment result.
                extraInfo.putInt("deductRequestCode", DEDUCT_REQUEST_CODE);
                // Same pay card as for orders, but asked with true for the auto-renew channel.
                extraInfo.putString("deductChannel", mUIVipPay != null ? mUIVipPay.getPayment(true) : "");

                extraInfo.putString("mibi_extra_params", "1,1,1,1,1");
                mibi.deduct(NewVipCenterActivity.this, jsonObject.toString(), null, extraInfo);
            }
        }

        @Override
        public void onGetVipTime(String vipTime) {
            // An empty time means no membership: the button offers purchase and the account card
            // shows the no-membership hint. A non-empty time switches the button text and, when
            // opened from position 3, closes the page with result 2.
            Log.d("XXXX", "onGetVipTime time:" + vipTime);
            if (mUIVipAccount != null) {
                mUIVipAccount.updateVipTime(vipTime);
                if (TextUtils.isEmpty(vipTime)) {
                    mVipExpense.setText(getResources().getString(R.string.player_vip_buy_btn_text));
                    mUIVipAccount.setVipHintText(R.string.vip_no_identify);
                } else {
                    mVipExpense.setText(getResources().getString(R.string.vip_exchange));
                    // Closing here means a caller that opened the page from position 3 gets result
                    // 2 as soon as any membership time is reported, even without a purchase.
                    if (mFromPosition == 3) {
                        setResult(2);
                        finish();
                    }
                }
            }
        }

        @Override
        public void onOrderFinish(boolean isFinished) {
            Log.d("XXXXXX", "onOrderFinish --- orderIsFinish: " + isFinished);
            // A finished order closes the page with result 1 when opened from position 3;
            // otherwise the assets are refreshed in place and the page stays open.
            if (isFinished) {
                if(mFromPosition == 3) {
                    setResult(1);
                    finish();
                } else {
                    updateVipAssets();
                }
            } else {
                // An unfinished or failed order shows an error on the account card and a toast.
                if (mUIVipAccount != null) {
                    mUIVipAccount.setErrorText(R.string.vip_order_status_error);
                }
                ToastUtils.getInstance().showToast("订单取消或查询状态失败");
            }
        }

        @Override
        public void onAutoSignFinish(boolean isFinished) {
            Log.d("XXXXXX", "onAutoSignFinish --- isSignSuccess: " + isFinished);
            // A failed signing status is ignored; only success refreshes the assets.
            if (isFinished) {
                updateVipAssets();
            }
        }

        @Override
        public void onObserveCallback() {
            // Each registered observer is notified once and then dropped from the manager's list,
            // so a later destroy does not also fail it.
            for (NewBossManager.OnObserveListener observeListener : NewBossManager.getInstance().getObserves()) {
                observeListener.onObserve();
                NewBossManager.getInstance().getObserves().remove(observeListener);
            }
        }
    };
    /**
     * Card references start null and are filled only when the recycler creates the matching card
     * type, so every use is null-checked.
     */
    private UIVipAccount mUIVipAccount;
    private UIVipProduct mUIVipProduct;
    private UIVipPay mUIVipPay;
    private UICardTitleBar mUIVipFilms;
    private UIEvenLong mUIVipFilmList;
    private UIVipService mUIVipService;
    /**
     * Registered in initViewsEvent and unregistered in onDestroy, so account changes reach the
     * page only while it exists.
     */
    private UserManager.AccountUpdateListener mAccountListener = new UserManager.AccountUpdateListener() {
        @Override
        public void changeListener(Account account) {
            if (mUIVipAccount == null)
                return;

            // A null account means logout: the account card is reset and the button goes back to
            // the purchase text, with no data request.
            if (account == null) {
                mUIVipAccount.updateView(null);
                mVipExpense.setText(getResources().getString(R.string.player_vip_buy_btn_text));
                return;
            }
            // Any pending pay or purchase-history click is replayed before the data refresh.
            startHandleAfterLogin();
            // User info is fetched two seconds after login rather than at once, and the same
            // runnable is removed in onDestroy so it cannot fire after the page is gone.
            AsyncTaskUtils.runOnUIHandler(mGetAccountInfoRunnable, 2000L);
        }
    };
    /**
     * Kept as a field so the same instance can be both posted and removed.
     */
    private Runnable mGetAccountInfoRunnable = new Runnable() {
        @Override
        public void run() {
            getAccountInfo();
        }
    };
    private UIViewSwitcher mViewSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_vip_center);
        getStatusBar().setBackgroundColor(getResources().getColor(R.color.c_black));
        MiuiUtils.setStatusBarDarkMode(NewVipCenterActivity.this, false);
        reportEnterNewVipPage();
    }

    @Override
    protected void onDestroy() {
        // Stops account callbacks and the delayed fetch before the presenter results and cards go
        // away.
        UserManager.getInstance().unregistAccountUpdateListener(mAccountListener);
        AsyncTaskUtils.removeCallbacks(mGetAccountInfoRunnable);
        // Any observer still waiting at destroy time is told it failed, then the whole list is
        // cleared.
        for (NewBossManager.OnObserveListener observeListener : NewBossManager.getInstance().getObserves()) {
            observeListener.onObserveFail();
        }
        NewBossManager.getInstance().clearObserves();
        super.onDestroy();
    }

    @Override
    public void initFindViews() {
        mVipBack = (ImageView) findViewById(R.id.vip_back);
        mVipTopBackground = (ImageView) findViewById(R.id.iv_top_vip_background);
        mCardRecyclerView = (UIRecyclerView) findViewById(R.id.vip_card_recyclerview);
        mVipExpense = (TextView) findViewById(R.id.vip_expense);
        mLayoutTopTitle = findViewById(R.id.vip_title_layout);
        mLayoutContentView = findViewById(R.id.layout_new_vip_center);
        // The switcher flips the content layout between the main view and the error view; tapping
        // the error view reloads everything through refreshVipCenterPage.
        mViewSwitcher = new UIViewSwitcher(this, mLayoutContentView);
        mViewSwitcher.setOnClickListener(UIViewSwitcher.ViewType.ERROR_VIEW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVipCenterPage();
            }
        });
        // With no network at start the error view is shown at once; the later product request can
        // switch back to the main view.
        if (!NetworkUtils.isNetworkConnected(this)) {
            mViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW, null);
        }
    }

    @Override
    public void initViewsValue() {
        // Pull-to-refresh is turned off; reloading happens only through the error view.
        mCardRecyclerView.getUIRecyclerListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mCardRecyclerView.setUIFactory(new UICoreFactory(mCreateCardListener));
        mCardRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Moving the top background by minus the total scroll keeps it in step with the
                // content, e.g. after 120 px of scroll it sits 120 px higher.
                mRecyclerViewScrolledY += dy;
                mVipTopBackground.setTranslationY(-mRecyclerViewScrolledY);
                onScrollChangeTitleAlpha();
            }
        });

        // The listener is set before the first request so the feed response always has a receiver.
        mVipPresenter = new VipPresenter();
        mVipPresenter.setOnVipUIRefreshListener(mUIRefreshListener);
        mVipPresenter.getVipHomeFeed();
        // Run after the factory and scroll listener are set up on the same recycler.
        changeRvTouchSlop();
    }

    /**
     * Writes RecyclerView's private mTouchSlop field through reflection, setting it to 100 so a
     * drag must move farther before the list scrolls. If the field is missing or cannot be
     * accessed, the stack trace is printed and the default slop stays.
     */
    private void changeRvTouchSlop() {
        RecyclerView mRv = mCardRecyclerView.getRecyclerView();
        try {
            Field dsl = mRv.getClass().getDeclaredField("mTouchSlop");
            dsl.setAccessible(true);
            dsl.setInt(mRv, 100);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the title bar background in over the first title-height of scroll. Example: height 200
     * and scroll 50 give 50/200*255 = 63.75, cast to 63; at 200 or more it stays at 255. A height
     * of 0 (not yet measured) skips the division and gives 255.
     */
    private void onScrollChangeTitleAlpha() {
        float titleHeight = mLayoutTopTitle.getMeasuredHeight();
        float alpha;
        if (mRecyclerViewScrolledY < titleHeight) {
            alpha = (mRecyclerViewScrolledY / titleHeight) * 255;
        } else {
            alpha = 255;
        }
        mLayoutTopTitle.getBackground().setAlpha((int) alpha);
    }


    @Override
    public void initViewsEvent() {
        mVipBack.setOnClickListener(this);
        mVipExpense.setOnClickListener(this);
        // Registering here pairs with the unregister in onDestroy.
        UserManager.getInstance().registAccountUpdateListener(mAccountListener);
    }

    //补充刷新所有页面数据
    private void refreshVipCenterPage() {
        // The presenter is only created in initViewsValue, so the feed reload is skipped before
        // that; the two calls after it still depend on it.
        if (mVipPresenter != null) {
            mVipPresenter.getVipHomeFeed();
        }
        getAccountInfo();
        getVipProduct();
    }

    // 获取vip产品列表
    private void getVipProduct() {
        // Success switches to the main view only when the content layout is hidden. Failure always
        // shows the error view, whose click retries.
        mVipPresenter.getVipProduct(new IGetProductInterface() {
            @Override
            public void onGetProductSuccess() {
                if (mLayoutContentView.getVisibility() == View.GONE) {
                    mViewSwitcher.switchView(UIViewSwitcher.ViewType.MAIN_VIEW, null);
                }
            }

            @Override
            public void onGetProductFailed() {
                mViewSwitcher.switchView(UIViewSwitcher.ViewType.ERROR_VIEW, null);
            }
        });
    }

    // 调用boss接口获取account have userinfo , renew time
    private void getAccountInfo() {
        // Logged-out users get no request at all, so the account card keeps its current state.
        if (!UserManager.getInstance().isLoginXiaomiAccount()) {
            LogUtils.d("XXXX", "user has not logged in");
            return;
        }
        mVipPresenter.getUserInfo();
        // When the manager says a sync is needed, the membership time is fetched only after the
        // metadata call succeeds; on error nothing further happens and the time is not fetched.
        if (NewBossManager.getInstance().isNeedSyncOtt()) {
            NewBossManager.getInstance().getMeta(new AssetsRequestCallback() {
                @Override
                public void onSuccess(VipAssetsEntity vipAssetsEntity) {
                    mVipPresenter.getVipTime();
                }

                @Override
                public void onError(int errorCode) {

                }
            }, null, true);
        } else {
            mVipPresenter.getVipTime();
        }
    }

    /**
     * Replays the action that triggered the login. A pending pay click starts a signing for an
     * auto-renew product or an order for any other product. Otherwise a pending purchase-history
     * click opens the purchase record link. Each flag is cleared so the action runs only once.
     */
    private void startHandleAfterLogin() {
        if (mIsClickPay) {
            if (mUIVipProduct != null) {
                if (mUIVipProduct.currentProductIsAutoRenew()) {
                    mVipPresenter.autoSigning(mUIVipProduct.getPorductId());
                } else {
                    mVipPresenter.createOrder(mUIVipProduct.getProductInfo());
                }
            }
            // Cleared even when the product card is missing, so the pay click is dropped rather
            // than kept.
            mIsClickPay = false;
        } else if (mUIVipService != null && mUIVipService.isClickBuyHistory()) {
            mUIVipService.setIsClickBuyHistory(false);
            VUtils.getInstance().openLink(this, "fv://PurchaseRecord", null, null, null, 0);
        }
    }

    /**
     * Returning still logged out means the login was abandoned, so pending actions are discarded
     * and a later login does not trigger a purchase.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mIsClickPay && !UserManager.getInstance().isLoginXiaomiAccount()) {
            mIsClickPay = false;
        }
        if (mUIVipService != null && mUIVipService.isClickBuyHistory()
                && !UserManager.getInstance().isLoginXiaomiAccount()) {
            mUIVipService.setIsClickBuyHistory(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("XXXXXX", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from feedback hides the account error hint and reloads the account info, but
        // only when the account card exists.
        if (requestCode == FEEDBACK_REQUEST_CODE) {
            if (mUIVipAccount != null) {
                mUIVipAccount.setErrorHintVisibility(View.GONE);
                getAccountInfo();
            }
        } else if (requestCode == 424) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "order pay success");
                getOrderStatus(mOrderId);
                reportMiPayResult(1);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "order pay cancel");
                reportMiPayResult(3);
            } else {
                Log.d(TAG, "order pay fail");
                reportMiPayResult(2);
            }
        } else if (requestCode == DEDUCT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "auto signing success");
                getAutoSignStatus(mDeductId);
            } else {
                Log.d(TAG, "auto signing fail");
            }
        }
    }

    // 网关上报进入页面的数据
    private void reportEnterNewVipPage() {
        // Runs only when the launch intent carries a non-empty "link" extra; otherwise
        // mFromPosition stays at 0.
        Intent intent = getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("link"))) {
            String link = intent.getStringExtra("link");
            LinkEntity linkEntity = new LinkEntity(link);
            Bundle bundle = intent.getExtras();
            // Defaults to -1 when the link has no position parameter.
            mFromPosition = linkEntity.getParams("position", -1);
            String mediaId = bundle.getString("MEDIA_ID");
            CReport.reportPremiumStartEvent(mFromPosition, bundle.getString("TITLE"), bundle.getString("CATEGORY"), mediaId);
        }
    }

    // 迷你付结果数据上报
    private void reportMiPayResult(int miPayResult) {
        // Defaults are kept when the intent has no extras; the video and login types default to 1
        // when the extras lack them, but to 0 when there are no extras at all.
        String mediaName = null;
        String category = null;
        String mediaId = null;
        int loginType = 0;
        int videoType = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            mediaName = bundle.getString("TITLE");
            category = bundle.getString("CATEGORY");
            mediaId = bundle.getString("MEDIA_ID");
            videoType = bundle.getInt("VIDEO_TYPE", 1);
            loginType = bundle.getInt("LOGIN_TYPE", 1);
        }
        // Pay type and product type come from the cards, or 0 when a card has not been created.
        int videoTimeType = mUIVipPay != null ? mUIVipPay.getCurrentPayType() : 0;
        int payOrRenew = mUIVipProduct != null ? mUIVipProduct.getCurrentProductType() : 0;
        CReport.reportPremiumPayEvent(videoType, loginType, payOrRenew, videoTimeType, miPayResult, mediaName, category, mediaId);
    }

    /**
     * The presenter answers through onOrderFinish.
     */
    private void getOrderStatus(String orderId) {
        Log.d("XXXXXX", "getOrderStatus");
        mVipPresenter.getOrderStatus(orderId);
    }

    /**
     * Refreshes the assets through the presenter after a finished order or signing.
     */
    private void updateVipAssets() {
        mVipPresenter.updateVipAssets();
    }

    /**
     * The presenter answers through onAutoSignFinish.
     */
    private void getAutoSignStatus(String deductId) {
        Log.d("XXXXXX", "getAutoSignStatus");
        mVipPresenter.getSignStatus(deductId);
    }

    @Override
    public void onUIRefresh(String stage, int arg1, Object arg2) {

    }

    @Override
    public void onClick(View v) {
        // The back button just closes the page, with no result set.
        if (v == mVipBack) {
            finish();
        } else if (v == mVipExpense) {
            // Without a network a toast is shown and no order or login is started.
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.getInstance().showToast(R.string.small_video_check_network);
                return;
            }
            // For a logged-in user the product card decides the flow: auto-renew products go
            // through signing, all others through order creation; nothing happens if the card is
            // not created yet.
            if (UserManager.getInstance().isLoginXiaomiAccount()) {
                if (mUIVipProduct != null) {
                    if (mUIVipProduct.currentProductIsAutoRenew()) {
                        mVipPresenter.autoSigning(mUIVipProduct.getPorductId());
                    } else {
                        mVipPresenter.createOrder(mUIVipProduct.getProductInfo());
                    }
                }
            } else {
                // The flag is set before requesting login so the account listener can replay the
                // purchase once login succeeds.
                mIsClickPay = true;
                // 登录
                UserManager.getInstance().requestSystemLogin(((Activity) mContext), null);
            }
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void runAction(String stage, int arg1, Object arg2) {

    }
}
