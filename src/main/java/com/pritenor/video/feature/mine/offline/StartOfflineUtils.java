/*
 * Opens an episode-picker dialog for caching a video, works out whether the user has VIP time,
 * then loads the episode list into that dialog. showAllEpisode shows the empty dialog at once; if
 * an account exists, it asks for VIP assets first. Either way, control reaches
 * queryEpisodeAndShow, whose request result goes to DetailPresenter.setEpisodeDownloadStatus
 * together with a callback. That callback sets the grid layout and wires the click handlers to
 * EpisodeDownloadData. Each asynchronous step reaches the dialog only through a WeakReference, and
 * it first checks that the activity is not finishing.
 */
package com.pritenor.video.feature.mine.offline;

import android.app.Activity;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.feature.detail.entity.DetailEntity;
import com.pritenor.video.core.feature.detail.ui.UIGridChoice;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.detail.Constract;
import com.pritenor.video.feature.detail.DetailPresenter;
import com.pritenor.video.feature.detail.EpisodeDownloadData;
import com.pritenor.video.framework.boss.NewBossManager;
import com.pritenor.video.framework.boss.bossinterface.AssetsRequestCallback;
import com.pritenor.video.framework.boss.entity.VipAssetsEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.offline.RefreshUIReceiver;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 功能描述：开始离线工具类
 */
public class StartOfflineUtils {
    /**
     * The dialog is shown empty before any data arrives, and the receiver is wired up right away,
     * without waiting for the asynchronous requests. Any exception during setup is only logged, so
     * the caller gets no sign of failure.
     */
    public static void showAllEpisode(final Activity context, final RefreshUIReceiver receiver, final String vid) {
        try {
            final UIGridChoice vAllEpisode = CoreDialogUtils.showOfflineVideo(context, context.getString(R.string.v_cache_choice), "", null, false, 0, null, null, null);
            final WeakReference<UIGridChoice> vAllEpisodeRef = new WeakReference<>(vAllEpisode);

            // With no signed-in account, VIP is taken as false and no asset request is made.
            if (UserManager.getInstance().getAccount(context) == null) {
                queryEpisodeAndShow(context, vid, vAllEpisodeRef, false);
            } else {
                NewBossManager.getInstance().getAssets(new AssetsRequestCallback() {
                    @Override
                    public void onSuccess(VipAssetsEntity vipAssetsEntity) {
                        boolean isVip = false;
                        if (vipAssetsEntity != null && vipAssetsEntity.getData() != null) {
                            // VIP means a positive duetime; a null entity, null data or zero
                            // duetime counts as not VIP.
                            if (vipAssetsEntity.getData().getDuetime() > 0) {
                                isVip = true;
                            }
                        }
                        queryEpisodeAndShow(context, vid, vAllEpisodeRef, isVip);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // An asset error falls back to the non-VIP flow rather than abandoning the
                        // dialog.
                        queryEpisodeAndShow(context, vid, vAllEpisodeRef, false);
                    }
                }, false);
            }

            if (receiver != null) {
                receiver.setUIGridChoiceListener(vAllEpisode.getRefreshListener());
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private static void queryEpisodeAndShow(final Activity context, final String vid, final WeakReference<UIGridChoice> vAllEpisodeRef, final boolean isVip) {
        // The request path is "episode_list/" followed by the vid, for example "episode_list/123".
        // The call is registered with the activity through CallLifecycleManager before it is
        // enqueued.
        Call<DetailEntity> call = CoreApi.get().getDetailEpisodeList("episode_list/" + vid);
        CallLifecycleManager.attachActivityLifecycle(context, call);
        call.enqueue(new HttpCallback<DetailEntity>() {
            @Override
            protected void onSuccess(Call<DetailEntity> call, Response<DetailEntity> response) {
                if (context.isFinishing()) {
                    return;
                }
                // The body is used without a null check, so an empty successful response would
                // throw here.
                DetailEntity entity = response.body();
                if (entity.getMedia() != null) {
                    entity.getMedia().fromLink = "Search";
                }

                // With no media or no episodes, nothing more happens and the dialog stays empty.
                if (entity.getMedia() != null && !EntityUtils.isEmpty(entity.getMedia().episodes)) {
                    for (MediaData.Episode episode : entity.getMedia().episodes) {
                        // Layout type 40 and show type 1 are set first; the status callback later
                        // sets the layout again by category.
                        episode.setLayoutType(40);
                        episode.setShowType(1);
                    }

                    // This callback may run after the request has finished, so it checks again
                    // that the activity and the dialog are still alive before touching them.
                    Constract.OnEpisodeStatusUpdated onStatusUpdated = () -> {
                        if (context.isFinishing()) {
                            return;
                        }

                        if (vAllEpisodeRef == null || vAllEpisodeRef.get() == null) {
                            return;
                        }

                        if (EntityUtils.isNotNull(entity.getMedia())) {
                            MediaData.Media media = entity.getMedia();
                            // Media whose category is "variety", in any letter case, gets span
                            // count 1 and layout type 41 for both episodes and trailers; any other
                            // category gets span count 0 and layout type 40.
                            if ("variety".equalsIgnoreCase(media.category)) {
                                vAllEpisodeRef.get().setSpanCount(1);
                                if (EntityUtils.isNotEmpty(media.episodes)) {
                                    for (MediaData.Episode episode : media.episodes) {
                                        episode.setLayoutType(41);
                                    }
                                }

                                if (EntityUtils.isNotEmpty(media.trailerList)) {
                                    for (MediaData.Episode episode : media.trailerList) {
                                        episode.setLayoutType(41);
                                    }
                                }

                            } else {
                                vAllEpisodeRef.get().setSpanCount(0);
                                if (EntityUtils.isNotEmpty(media.episodes)) {
                                    for (MediaData.Episode episode : media.episodes) {
                                        episode.setLayoutType(40);
                                    }
                                }
                                if (EntityUtils.isNotEmpty(media.trailerList)) {
                                    for (MediaData.Episode episode : media.trailerList) {
                                        episode.setLayoutType(40);
                                    }
                                }
                            }
                        }

                        if (vAllEpisodeRef == null || vAllEpisodeRef.get() == null) {
                            return;
                        }
                        // The first and last click handlers both dismiss the dialog; the middle
                        // one starts a download based on the clicked view's tag.
                        vAllEpisodeRef.get().setChoiceMultipleViews(
                                context.getString(R.string.v_cache_choice),
                                null,
                                entity.getMedia(),
                                isVip,
                                view -> CoreDialogUtils.dismiss(context),
                                view -> {
                                    Object tag = view.getTag();
                                    EpisodeDownloadData data = new EpisodeDownloadData(context, new EpisodeDownloadData.IEpisodeDownloadListener() {
                                        @Override
                                        public void onStartDownload() {
                                            // When a download starts, the dialog's cache action is
                                            // closed, if the dialog still exists.
                                            if (vAllEpisodeRef.get() != null) {
                                                vAllEpisodeRef.get().closeCacheAction();
                                            }
                                        }

                                        @Override
                                        public void onCheckAccountAndVipFinished(MediaData.Episode episode) {
                                            if (vAllEpisodeRef.get() != null) {
                                                // The episode whose checks have finished is passed
                                                // back so the dialog can update its checked state.
                                                vAllEpisodeRef.get().onEpisodeCheckedChange(episode);
                                            }
                                        }
                                    }, PageUtils.getInstance().getAppRef(context.getIntent()));
                                    // A Media tag queues that media's whole episode list, while an
                                    // Episode tag checks account and VIP for that one episode; any
                                    // other tag does nothing.
                                    if (tag instanceof MediaData.Media) {
                                        MediaData.Media media = (MediaData.Media) tag;
                                        data.prepareDownloadList(entity.getMedia(), media.episodes);
                                    } else if (tag instanceof MediaData.Episode) {
                                        data.checkAccountAndVip(entity.getMedia(), (MediaData.Episode) tag);
                                    }
                                },
                                view -> CoreDialogUtils.dismiss(context));
                    };
                    // The task holds its listener weakly: the dialog keeps it while it is shown.
                    if (vAllEpisodeRef.get() != null) {
                        vAllEpisodeRef.get().setTag(onStatusUpdated);
                    }
                    // The same callback object is passed here after being stored as the dialog's
                    // tag.
                    DetailPresenter.setEpisodeDownloadStatus(vid, context, entity.getMedia(), onStatusUpdated);
                }
            }

            // A failed request is ignored, which leaves the dialog shown with no episodes.
            @Override
            protected void onFail(Call<DetailEntity> call, HttpException exception) {

            }
        });
    }
}
