/*
 * Drives offline downloads for a detail page, either one episode or a chosen list, and gates
 * VIP-only episodes behind login and membership checks. A request first passes a mobile-data
 * reminder dialog when the offline settings call for one. Each episode is then stamped with the
 * page ref and the stored download clarity and handed to OfflineManager. A VIP-only single episode
 * goes through a chain of steps: an asset query, a buy-VIP dialog, system login when no account
 * exists, and a purchase page whose completion is observed through NewBossManager. Results return
 * through mListener, which stopData clears; every step re-reads the context and stops if it is
 * gone.
 */
package com.pritenor.video.feature.detail;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.CPreference;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.manager.OfflineSettingManager;
import com.pritenor.video.core.ui.UIRemindUseMobileNetForOfflineDialog;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.OfflineNetworkUtils;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.boss.bossinterface.AssetsRequestCallback;
import com.pritenor.video.framework.boss.entity.VipAssetsEntity;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.offline.MVDownloadManager;
import com.pritenor.video.offline.OfflineManager;

import java.util.List;

/**
 * 下载相关data(每集下载,整部电影下载)
 */
public class EpisodeDownloadData extends CBaseData {
    private static final String TAG = "EpisodeDownloadData";
    /**
     * Owner callback, cleared by stopData. After that, results are dropped, but a passed check on
     * the inner download listener still starts its download.
     */
    private IEpisodeDownloadListener mListener;
    /**
     * Source tag copied onto every episode before download.
     */
    private String mRef;

    public EpisodeDownloadData(Context context, IEpisodeDownloadListener listener, String ref) {
        super(context, null, null);
        mListener = listener;
        this.mRef = ref;
    }

    public void stopData() {
        mListener = null;
    }

    public interface IEpisodeDownloadListener {
        /**
         * 开始下载
         */
        void onStartDownload();

        /**
         * 鉴权结束(会员鉴权/账号登陆)
         */
        void onCheckAccountAndVipFinished(MediaData.Episode episode);
    }

    // 下载(每集下载,整部电影下载)开始
    public void prepareDownloadSingle(MediaData.Media media) {
        // The single path downloads only the first episode of media.episodes.
        prepareDownload(media, null, true);
    }

    // 下载(每集下载,整部电影下载)开始
    public void prepareDownloadList(MediaData.Media media, List<MediaData.Episode> episodes) {
        prepareDownload(media, episodes, false);
    }

    private void prepareDownload(final MediaData.Media media, final List<MediaData.Episode> episodes, final boolean isSingle) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // When a reminder is due, the download waits on the dialog. Only OK starts it; cancel and
        // change-setting leave it unstarted.
        if (OfflineSettingManager.getInstance().isNeedRemindUseMobileNet()) {
            CoreDialogUtils.showRemindUseMobileNetForOffline(context, new UIRemindUseMobileNetForOfflineDialog.OnEventListener() {
                @Override
                public void onChangeSetting() {
                    // The context is re-read in each dialog callback because the screen may be
                    // gone by the time the user answers.
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    // Opens the settings page with a flag asking it to show the mobile data limit
                    // dialog.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showOfflineMobileNetLimitDialog", true);
                    CUtils.getInstance().openHostLink(context, "Setting", bundle, null, 0);
                }

                @Override
                public void onCancel() {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    CoreDialogUtils.dismiss(context, "showRemindUseMobileNetForOffline");
                }

                @Override
                public void onOk() {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    CoreDialogUtils.dismiss(context, "showRemindUseMobileNetForOffline");
                    // Records consent, then applies the stored limit unless it is -1, which leaves
                    // the current limit in place.
                    OfflineSettingManager.getInstance().setUserConfirm(true);
                    // 设置当前的流量限制
                    if (OfflineSettingManager.getInstance().getCurrentSettingLimit() != -1) {
                        OfflineNetworkUtils.currentMobileDataLimitBytes = OfflineSettingManager.getInstance().getCurrentSettingLimit();
                    }
                    startDownload(media, episodes, isSingle);
                    // After this download is queued, pending tasks are resumed on an IO thread.
                    // The runnable uses the context captured when the dialog opened.
                    AsyncTaskUtils.exeIOTask(new Runnable() {
                        @Override
                        public void run() {
                            MVDownloadManager.getInstance(context).startAllPendingTask();
                        }
                    });
                }
            });
        } else {
            startDownload(media, episodes, isSingle);
        }
    }

    private void startDownload(MediaData.Media media, List<MediaData.Episode> episodes, boolean isSingle) {
        if (media == null) {
            return;
        }
        // Clarity is read once per request and stamped on every episode together with the ref, so
        // all episodes of one request share it.
        String clarity = CPreference.getInstance().getDownloadClarity();
        if (isSingle) {
            if (media.episodes == null || media.episodes.size() == 0) {
                return;
            }
            // An empty episode list ends the single path silently.
            MediaData.Episode episode = media.episodes.get(0);
            episode.ref = TxtUtils.isEmpty(mRef, "");
            episode.downloadClarityData = clarity;
            downloadSingleEpisode(media, episode);
        } else {
            // 每集下载
            if (episodes == null) {
                return;
            }
            // Unlike the single path, listed episodes are not checked for their download state
            // here.
            for (MediaData.Episode episode : episodes) {
                episode.ref = TxtUtils.isEmpty(mRef, "");
                episode.downloadClarityData = clarity;
            }
            downloadListEpisode(media, episodes);
        }
    }

    // 下载一集
    private void downloadSingleEpisode(final MediaData.Media media, final MediaData.Episode episode) {
        if (episode == null) {
            return;
        }
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // downloadState picks the path: 1 downloads directly, 2 needs login and VIP first, 0 shows
        // a ban toast, and any other value does nothing.
        if (episode.downloadState == 1) {
            OfflineManager.getInstance().startDownload(context, media, episode);
            if (mListener != null) {
                mListener.onStartDownload();
            }
        } else if (episode.downloadState == 2) {
            // 仅VIP可下载,先验证登陆/VIP
            checkAccountAndVip(media, episode, new IEpisodeDownloadListener() {
                // A passed check calls this inner onStartDownload, which starts the download and
                // then reports the episode to mListener through onCheckAccountAndVipFinished, not
                // onStartDownload.
                @Override
                public void onStartDownload() {
                    OfflineManager.getInstance().startDownload(context, media, episode);

                    if (mListener != null) {
                        mListener.onCheckAccountAndVipFinished(episode);
                    }
                }

                @Override
                public void onCheckAccountAndVipFinished(MediaData.Episode episode) { }
            });
        } else if (episode.downloadState == 0) {
            // 禁止下载
            ToastUtils.getInstance().showToast(R.string.v_ban_download);
        }
    }

    // 下载多集
    private void downloadListEpisode(MediaData.Media media, List<MediaData.Episode> episodes) {
        if (episodes == null) {
            return;
        }
        final Context context = getContext();
        if (context == null) {
            return;
        }
        for (MediaData.Episode episode : episodes) {
            // Each episode's offline state is set to 0 before the batch is handed to
            // OfflineManager.
            episode.offlineState = 0;
        }

        OfflineManager.getInstance().startDownload(context, media, episodes);
        if (mListener != null) {
            mListener.onStartDownload();
        }
    }

    // 验证登陆/VIP
    public void checkAccountAndVip(MediaData.Media media, MediaData.Episode episode) {
        // Check-only entry: with no download listener, a passed check marks episode.isChecked and
        // notifies mListener instead of downloading.
        checkAccountAndVip(media, episode, null);
    }

    // 验证登陆/VIP
    private void checkAccountAndVip(MediaData.Media media, MediaData.Episode episode, IEpisodeDownloadListener downloadListener) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // A logged-in user goes straight to the asset query; others see the buy-VIP dialog first.
        if (UserManager.getInstance().isLoginXiaomiAccount()) {
            // 如果用户已经登录账号，去校验该账号是否为VIP
            checkVip(media, episode, downloadListener);
        } else {
            // 弹窗,引导跳转到VIP的页面(需要登陆验证)
            prepareLogin(media, episode, downloadListener);
        }
    }

    // 校验该账号是否为VIP
    private void checkVip(final MediaData.Media media, final MediaData.Episode episode, final IEpisodeDownloadListener downloadListener) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Membership means assets with a duetime above 0. A null result, missing data, duetime 0
        // or a query error all fall back to the buy-VIP dialog.
        NewBossManager.getInstance().getAssets(new AssetsRequestCallback() {
            @Override
            public void onSuccess(VipAssetsEntity vipAssetsEntity) {
                // 判断用户是否为VIP账号
                if (vipAssetsEntity == null
                        || vipAssetsEntity.getData() == null
                        || vipAssetsEntity.getData().getDuetime() <= 0) {
                    prepareLogin(media, episode, downloadListener);
                    return;
                }
                // With no download listener the episode is marked checked and reported; otherwise
                // the download listener starts the download.
                if (downloadListener == null) {
                    episode.isChecked = true;
                    if (mListener != null) {
                        mListener.onCheckAccountAndVipFinished(episode);
                    }
                } else {
                    downloadListener.onStartDownload();
                }
            }

            @Override
            public void onError(int error) {
                prepareLogin(media, episode, downloadListener);
            }
        }, true);
    }

    // 弹窗提醒是否开通VIP
    private void prepareLogin(final MediaData.Media media, final MediaData.Episode episode, final IEpisodeDownloadListener downloadListener) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        final Resources res = context.getResources();
        // Cancel only dismisses; the join button dismisses and moves on to the account step.
        CoreDialogUtils.showOkCancel(context, res.getString(R.string.buy_vip), res.getString(R.string.v_download_need_vip_), R.string.v_cancel, R.string.v_join_vip, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                CoreDialogUtils.dismiss(context, "showOkCancel");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                CoreDialogUtils.dismiss(context, "showOkCancel");
                prepareBuyWithAccount(media, episode, downloadListener);
            }
        }, true);
    }

    // 验证用户是否登录
    private void prepareBuyWithAccount(final MediaData.Media media, final MediaData.Episode episode, final IEpisodeDownloadListener downloadListener) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        UserManager.getInstance();
        // Without an account the system login is requested, and a non-null result bundle continues
        // to the VIP re-check.
        if (UserManager.getAccount(context) == null) {
            AccountManagerCallback callback = new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle bundle = future.getResult();
                        if (bundle != null) {
                            CoreDialogUtils.dismiss(context, "showOkCancel");
                            prepareBuyWithVip(media, episode, downloadListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // 若没有登录账号，拉起系统登录视窗
            if (context instanceof Activity) {
                // Login is requested only when the context is an Activity; otherwise the flow ends
                // here.
                UserManager.getInstance().requestSystemLogin((Activity) context, callback);
            }
        } else {
            // 用户已经登录账号,注册回调后跳转到购买页
            NewBossManager.getInstance().register(new NewBossManager.OnObserveListener() {
                // Registered before the purchase page opens so its result is observed. onObserve
                // finishes like a passed VIP check, while a failure is only logged.
                @Override
                public void onObserve() {
                    if (downloadListener == null) {
                        episode.isChecked = true;
                        if (mListener != null) {
                            mListener.onCheckAccountAndVipFinished(episode);
                        }
                    } else {
                        downloadListener.onStartDownload();
                    }
                }

                @Override
                public void onObserveFail() {
                    Log.d(TAG, "onObserveFail");
                }
            });

            openNewVipPage(context, media);
        }
    }

    // 校验VIP; 若不是VIP,注册回调并跳转到购买页
    private void prepareBuyWithVip(final MediaData.Media media, final MediaData.Episode episode, final IEpisodeDownloadListener downloadListener) {
        // Re-queries assets after login, since the new account may already be a member. A query
        // error ends the flow with no dialog or page.
        final Context context = getContext();
        if (context == null) {
            return;
        }
        NewBossManager.getInstance().getAssets(new AssetsRequestCallback() {
            @Override
            public void onSuccess(VipAssetsEntity vipAssetsEntity) {
                if (vipAssetsEntity != null
                        && vipAssetsEntity.getData() != null
                        && vipAssetsEntity.getData().getDuetime() > 0) {
                    if (downloadListener == null) {
                        episode.isChecked = true;
                        if (mListener != null) {
                            mListener.onCheckAccountAndVipFinished(episode);
                        }
                    } else {
                        downloadListener.onStartDownload();
                    }
                } else {
                    // 若不是VIP账号，
                    Log.d(TAG, "is not vip user, to vip center page bug vip");
                    // Not a member: observe the purchase result, then open the purchase page, as
                    // in the logged-in branch of prepareBuyWithAccount.
                    NewBossManager.getInstance().register(new NewBossManager.OnObserveListener() {
                        @Override
                        public void onObserve() {
                            if (downloadListener == null) {
                                episode.isChecked = true;
                                if (mListener != null) {
                                    mListener.onCheckAccountAndVipFinished(episode);
                                }
                            } else {
                                downloadListener.onStartDownload();
                            }
                        }

                        @Override
                        public void onObserveFail() {
                            Log.d(TAG, "onObserveFail");
                        }
                    });

                    openNewVipPage(context, media);
                }
            }

            @Override
            public void onError(int error) {

            }
        }, true);
    }

    // 根据剧集信息跳转到购买页
    private void openNewVipPage(Context context, MediaData.Media media) {
        // media must be non-null; its title, category and id go to the purchase page in the
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", media.title);
        bundle.putString("CATEGORY", media.category);
        bundle.putString("MEDIA_ID", media.id);
        VUtils.getInstance().openLink(context, "fv://NewVipPage?position=7", null, bundle, null, 0);
    }
}
