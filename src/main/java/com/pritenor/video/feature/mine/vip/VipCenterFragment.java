/*
 * Shows the user's membership state and purchased single-video assets, and lets the user buy
 * membership or open the rules page. Once the host activity exists, it makes sure there is an
 * account, asking the system to sign in if needed. It then checks the billing login with
 * BssManager and loads assets from MiVideoBossApi. The vip asset fills the header through
 * refreshVipView, and a failure at either of those two steps falls back to notVip. After a
 * purchase, onActivityResult checks the order and re-runs the login-and-asset chain. Resources are
 * read through mContext, kept from onAttach.
 */
package com.pritenor.video.feature.mine.vip;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midavia.apps.boss.api.MiVideoBossApi;
import com.midavia.apps.boss.api.UserAsset;
import com.midavia.apps.boss.api.UserAssetsResponse;
import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.entity.GetUrlEntity;
import com.pritenor.video.core.feature.bss.BssManager;
import com.pritenor.video.core.feature.bss.minterface.IBossLoginCallback;
import com.pritenor.video.core.feature.bss.minterface.IBuyVipCallback;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.feature.mine.vip.ui.SinglePayBlockView;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class VipCenterFragment extends Fragment {
    private static final String TAG = "VipCenterFragment";
    private TextView vVipDesc;
    /**
     * Expiry text, shown only while a vip asset is present.
     */
    private TextView vExpirtTime;
    /**
     * Block listing single-video assets; hidden when there are none.
     */
    private SinglePayBlockView mSinglepay;
    private TextView vBuyVip;
    private TextView vInstruction;
    /**
     * Context saved in onAttach; used for resources and returned by getContext.
     */
    private Context mContext;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned root.
        View view = inflater.inflate(R.layout.ui_vip_fragment_vip_center, null, false);
        initView(view);
        return view;
    }

    /**
     * Caches the child views and sends both clickable views to the shared mClickListener, which
     * tells them apart by reference.
     */
    private void initView(View view) {
        vVipDesc = getViewById(view, R.id.v_has_buy_vip);
        vExpirtTime = getViewById(view, R.id.v_exprit_time);
        mSinglepay = getViewById(view, R.id.v_single_pay);
        vBuyVip = getViewById(view, R.id.v_buy_vip);
        vInstruction = getViewById(view, R.id.v_vip_instruction);
        vBuyVip.setOnClickListener(mClickListener);
        vInstruction.setOnClickListener(mClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checked once the host has run initBase, which closes the page when signed out.
        if (!getActivity().isFinishing()) {
            checkAccountIsLogin();
        }
    }

    /**
     * A signed-in user goes straight to the billing login check. Otherwise the system login is
     * requested, and the check runs only if the returned bundle names an account of the expected
     * type.
     */
    private void checkAccountIsLogin() {
        if (UserManager.getInstance().getAccount(getActivity()) != null) {
            getBssIsLogin();
        } else {
            UserManager.getInstance().requestSystemLogin(getActivity(),
                    new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        // getResult waits for the login flow to end and throws if it was cancelled
                        // or failed; those cases are only logged, leaving the view as inflated.
                        Bundle result = future.getResult();
                        Log.d(TAG, "run: future  = " + AccountManagerFuture.class.getSimpleName());
                        // A null result bundle ends the callback with no change to the view.
                        if (result == null) {
                            return;
                        }
                        // Both account keys must be present and the type must match the one string
                        // checked here; any other account leaves the view unchanged.
                        if (result.containsKey(AccountManager.KEY_ACCOUNT_NAME) &&
                                result.containsKey(AccountManager.KEY_ACCOUNT_TYPE) &&
                                TextUtils.equals(result.getString("accountType"), "com.xiaomi")) {
                            getBssIsLogin();
                        }
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Checks the billing login: success loads assets, and an error code shows the not-member
     * state. Also re-run after a confirmed purchase.
     */
    private void getBssIsLogin() {
        BssManager.getInstance().checkBossLogin(getActivity(), new IBossLoginCallback() {
            @Override
            public void onSuccess() {
                getAssetFromMiVideoBoss();
            }

            @Override
            public void onError(int errorCode) {
                Log.d(TAG, "login onError");
                notVip();
            }
        });
    }


    /**
     * Loads all user assets once and derives two views from the same list. BssManager picks the
     * vip asset for the header, and getAllUsefullSingleVideoAssets picks the assets for
     * mSinglepay.
     */
    private void getAssetFromMiVideoBoss() {
        MiVideoBossApi.getInstance(getActivity()).getAssets(new UserAssetsResponse() {
            @Override
            public void onSuccess(List<UserAsset> userAssetList) {
                // 更新UI
                UserAsset vipAsset = BssManager.getInstance().getVipAsset(userAssetList);
                // A null vip asset makes refreshVipView fall back to notVip.
                refreshVipView(vipAsset);
                List<UserAsset> singleVipAsses = BssManager.getInstance().getAllUsefullSingleVideoAssets(userAssetList);
                // A null or empty list hides the block, so an earlier list does not stay on
                // screen.
                if (singleVipAsses != null && singleVipAsses.size() > 0) {
                    mSinglepay.setBodyData(singleVipAsses);
                    mSinglepay.setVisibility(View.VISIBLE);
                } else {
                    mSinglepay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int code) {
                Log.d(TAG, "getAssets onError");
                // On an asset error only the header switches to not-member; mSinglepay keeps its
                // current visibility.
                notVip();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Fills the member header from the vip asset. The expiry is the asset's start time plus its
     * duration, multiplied by 1000 to give milliseconds. For example, start 1,000 and duration 500
     * give 1,500, then 1,500,000 ms, before FormatUtils.formatTime formats it.
     */
    private void refreshVipView(UserAsset vipAsset) {
        if (vipAsset != null) {
            //has vip
            String str = mContext.getString(R.string.vip_expirt_time) + "|  ";
            String time = FormatUtils.formatTime((vipAsset.getStartTime() + vipAsset.getDuration()) * 1000L, 6);
            str += time;
            vVipDesc.setVisibility(View.VISIBLE);
            vExpirtTime.setText(str);
            vExpirtTime.setVisibility(View.VISIBLE);
            Drawable drawableL = mContext.getResources().getDrawable(R.drawable.ic_vip_icon_l_c);
            // setCompoundDrawables draws each drawable at its current bounds, so the bounds are
            // set to the minimum size first; otherwise the icons would draw with empty bounds.
            drawableL.setBounds(0, 0, drawableL.getMinimumWidth(), drawableL.getMinimumHeight());
            Drawable drawableR = mContext.getResources().getDrawable(R.drawable.ic_vip_icon_r_c);
            drawableR.setBounds(0, 0, drawableR.getMinimumWidth(), drawableR.getMinimumHeight());
            vVipDesc.setCompoundDrawables(drawableL, null, drawableR, null);
            vVipDesc.setText(R.string.vip_has_setup);
            vVipDesc.setTextColor(mContext.getResources().getColor(R.color.blue));
            // Members see the exchange label on the buy button, but the click still goes to
            // vipCenterBuy.
            vBuyVip.setText(R.string.vip_exchange);
        } else {
            //not vip
            notVip();

        }
    }

    /**
     * Resets the header to the not-member look: it hides the expiry and sets the plain icons,
     * black text and the setup label. It leaves the visibility of vVipDesc as it is.
     */
    private void notVip() {
        vExpirtTime.setVisibility(View.GONE);
        Drawable drawableL = mContext.getResources().getDrawable(R.drawable.ic_vip_icon_l);
        drawableL.setBounds(0, 0, drawableL.getMinimumWidth(), drawableL.getMinimumHeight());
        Drawable drawableR = mContext.getResources().getDrawable(R.drawable.ic_vip_icon_r);
        drawableR.setBounds(0, 0, drawableR.getMinimumWidth(), drawableR.getMinimumHeight());
        vVipDesc.setCompoundDrawables(drawableL, null, drawableR, null);
        vVipDesc.setText(R.string.vip_not_setup);
        vVipDesc.setTextColor(Color.BLACK);
        vBuyVip.setText(R.string.vip_setup);
    }


    /**
     * The return type is inferred from the assignment target, so a wrong target type throws
     * ClassCastException at the caller.
     */
    private <T extends View> T getViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * One listener for both clickable views, matched by reference to vBuyVip or vInstruction.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == vBuyVip) {
                BssManager.getInstance().vipCenterBuy(getActivity());
            } else if (v == vInstruction) {
                //vip规则
                CoreApi.get().getH5Url("vip.instruction").enqueue(new HttpCallback<GetUrlEntity>() {

                    @Override
                    protected void onSuccess(Call<GetUrlEntity> call, Response<GetUrlEntity> response) {
                        if (response != null && response.body() != null && response.body().data != null) {
                            String target = response.body().data.getTarget();
                            if (!TxtUtils.isEmpty(target)) {
                                CUtils.getInstance().openLink(getContext(), target, null, null, null, 0);
                            }else{
                                // The toast needs a context, so it is skipped whenever getContext
                                // returns null.
                                if (getContext() != null){
                                    ToastUtils.getInstance().showToast(getContext().getString(R.string.t_network_error));
                                }
                            }
                        } else {
                            if (getContext() != null) {
                                ToastUtils.getInstance().showToast(getContext().getString(R.string.t_network_error));
                            }
                        }
                    }

                    @Override
                    protected void onFail(Call<GetUrlEntity> call, HttpException e) {
                        if (getContext() != null) {
                            ToastUtils.getInstance().showToast(getContext().getString(R.string.t_network_error));
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK is handled. The result intent goes to
        // checkOrderStatus, and a confirmed order re-runs the login-and-asset chain so the header
        // shows the new membership.
        if (requestCode == 100) {
            if (resultCode == getActivity().RESULT_OK) {
                // result OK, check order status
                BssManager.getInstance().checkOrderStatus(data, new IBuyVipCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onActivityResult.onSuccess: ");
                        getBssIsLogin();
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        // A failed order check is only logged; the view keeps its earlier state.
                        Log.d(TAG, "onActivityResult.onFailed: " + "errorCode = " + errorCode + "  ,msg = " + msg);

                    }
                });
            }


        }
    }

    @Override
    public Context getContext() {
        // Prefers the context saved in onAttach, falling back to the framework's own only when
        // none has been saved yet.
        if (mContext != null) {
            return mContext;
        }
        return super.getContext();
    }
}
