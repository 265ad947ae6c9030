/*
 * Turns LayerEntity descriptions into floating Layer overlays and queues them on the LayerUtils
 * singleton. For each entity, showLayer calls buildLayerEntity, adds the result with a shared
 * listener that records a show statistic, and finally calls show once for the whole batch. The
 * entity's type string selects the view, placement and animation. The show and close flags are
 * written back onto the entity itself, so rebuilding a closed full-screen or icon entry yields
 * null. getFloatEntryForGlobalSearch produces a search-icon entity list that buildLayerEntity
 * handles through its search branch.
 */
package com.pritenor.video.core.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.CoreEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CCodes;
import com.pritenor.video.core.entity.LayerEntity;
import com.pritenor.video.core.ui.UILayerIcon;
import com.pritenor.video.core.ui.UILayerImage;
import com.pritenor.video.core.ui.UILayerSearch;
import com.pritenor.video.core.ui.UILottieAnimGuideView;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.LayerUtils;
import com.pritenor.video.framework.utils.LayerUtils.IOnLayerShowListener;
import com.pritenor.video.framework.utils.LayerUtils.Layer;

import java.util.ArrayList;
import java.util.List;

public class CoreLayerUtils {

    /**
     * The first three values are matched against getType ignoring case.
     * TYPE_SMALL_VIDEO_GUIDE_VIEW is matched exactly through TextUtils.equals.
     */
    public static final String TYPE_FLOAT_FULL_SCREEN = "float_full_screen";
    public static final String TYPE_FLOAT_ICON = "float_icon";
    public static final String TYPE_FLOAT_ICON_SEARCH = "float_icon_search";
    public static final String TYPE_SMALL_VIDEO_GUIDE_VIEW = "small_video_guide_view";
    /**
     * Reads the CoreEntity stored by setObj and logs ACTION_SHOW with its target addition. For
     * global search, that addition is the VIEW tracking URL list.
     */
    private static IOnLayerShowListener<CoreEntity> eOnLayerShow = new IOnLayerShowListener<CoreEntity>() {
        @Override
        public void onLayerShow(Layer<CoreEntity> layer) {
            if (EntityUtils.isNotNull(layer)) {
                CoreEntity entity = layer.getObj();
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, entity, entity.getTargetAddition());
            }
        }
    };

    /**
     * Every entity is added, in list order, before the single show call. Nothing is added or shown
     * unless EntityUtils.isNotEmpty accepts the list.
     */
    public static void showLayer(final Context context, List<LayerEntity> layerEntitys) {
        if (EntityUtils.isNotEmpty(layerEntitys)) {
            for (LayerEntity entity : layerEntitys) {
                LayerUtils.getInstance().addLayer(context, eOnLayerShow, buildLayerEntity(context, entity));
            }
            LayerUtils.getInstance().show(context);
        }
    }


    /**
     * Each built Layer carries the entity's delay and duration, window params, view, and the
     * entity itself as its object. Null is returned for a null entity, for an unmatched type, and
     * for entries already flagged as shown or closed.
     */
    private static Layer buildLayerEntity(final Context context, final LayerEntity entity) {
        if (EntityUtils.isNull(entity)) {
            return null;
        }

        // 全屏图片，点击关闭，缩小移动到屏幕右侧
        if (TYPE_FLOAT_FULL_SCREEN.equalsIgnoreCase(entity.getType()) && !entity.isShow() && !entity.isClose()) {
            // The flag is set before building. A second call with the same entity therefore fails
            // this test, matches no later branch, and returns null.
            entity.setShow(true);
            final UILayerImage uiLayerImage = new UILayerImage(context);
            uiLayerImage.setViews(entity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the close flag first keeps this entity from being rebuilt. The ad
                    // close is then logged with -1, showNext advances the queue, and finally the
                    // image is hidden with setPositionGone(1).
                    entity.setClose(true);
                    AdStatisticsUtil.getInstance(context).logAdClose(-1, new LinkEntity(entity.getTarget()), LinkEntity.convert(entity.getTargetAddition()));
                    LayerUtils.getInstance().showNext();
                    uiLayerImage.setPositionGone(1);
                }
            });
            // On a 1080x2340 screen, deviceW is 1080 and deviceH is 1170. The anim view is driven
            // toward x 1080 and y 1170 at scale 0.05, using an AnimatorSet built with 0L and 500L.
            int deviceW = DeviceUtils.getInstance().getScreenWidthPixels();
            int deviceH = DeviceUtils.getInstance().getScreenHeightPixels() / 2;
            Layer layer = new Layer<>();
            layer.setDelay(entity.getDelay());
            layer.setDuration(entity.getDuration());
            layer.setParams(LayerUtils.getWindowLayoutParams(Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT));
            layer.setView(uiLayerImage);
            layer.setObj(entity);
            layer.setAnim(AnimUtils.getAnimatorSet(0L, 500L, null, AnimUtils.getAnimatorToX(uiLayerImage.getAnimView(), deviceW),
                    AnimUtils.getAnimatorToY(uiLayerImage.getAnimView(), deviceH),
                    AnimUtils.getAnimatorScaleX(uiLayerImage.getAnimView(), 0.05F),
                    AnimUtils.getAnimatorScaleY(uiLayerImage.getAnimView(), 0.05F)));
            return layer;
        } else if (TYPE_FLOAT_ICON.equalsIgnoreCase(entity.getType()) && !entity.isClose()) {
            // 浮层icon
            UILayerIcon uiLayerIcon = new UILayerIcon(context);
            uiLayerIcon.setViews(entity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    entity.setClose(true);
                    AdStatisticsUtil.getInstance(context).logAdClose(-1, new LinkEntity(entity.getTarget()), LinkEntity.convert(entity.getTargetAddition()));
                    LayerUtils.getInstance().showNext();
                }
            });
            Layer layer = new Layer<>();
            layer.setDelay(entity.getDelay());
            layer.setDuration(entity.getDuration());
            // On a 2340-pixel-tall screen at density 3.0, the height is 1170 - 450 = 720, so it is
            // passed with 0 as the last two arguments. On an 800-pixel screen it is 400 - 450 =
            // -50, so the icon is centred vertically instead.
            int height = (int) (DeviceUtils.getInstance().getScreenHeightPixels() / 2 - DeviceUtils.getInstance().getScreenDensity() * 150F);
            if (height > 0) {
                layer.setParams(LayerUtils.getWindowLayoutParams(Gravity.RIGHT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, height));
            } else {
                layer.setParams(LayerUtils.getWindowLayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            layer.setView(uiLayerIcon);
            layer.setObj(entity);
            return layer;
        } else if (TYPE_FLOAT_ICON_SEARCH.equalsIgnoreCase(entity.getType())) {
            // 浮层搜索icon
            UILayerSearch uiLayerSearch = new UILayerSearch(context);
            // No show or close flag is checked or set, and no click listener is given. This entry
            // is rebuilt on every call.
            uiLayerSearch.setViews(entity);
            Layer layer = new Layer<>();
            layer.setDelay(entity.getDelay());
            layer.setDuration(entity.getDuration());
            // Margins come from the 40 and 800 values passed through
            // LayerUtils.getLayerMarginRightPx and getLayerMarginTopPx.
            layer.setParams(LayerUtils.getWindowLayoutParams(Gravity.RIGHT, ViewGroup.LayoutParams.WRAP_CONTENT, LayerUtils.getLayerMarginRightPx(40), LayerUtils.getLayerMarginTopPx(800)));
            layer.setView(uiLayerSearch);
            layer.setObj(entity);
            return layer;
        } else if (TextUtils.equals(entity.getType(), TYPE_SMALL_VIDEO_GUIDE_VIEW)) {
            // The guide view's click only advances the queue with showNext; it sets no flag on the
            // entity.
            UILottieAnimGuideView uiLottieAnimGuideView = new UILottieAnimGuideView(context);
            uiLottieAnimGuideView.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayerUtils.getInstance().showNext();
                }
            });
            Layer layer = new Layer<>();
            layer.setDelay(entity.getDelay());
            layer.setDuration(entity.getDuration());
            layer.setParams(LayerUtils.getWindowLayoutParams(Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT));
            layer.setView(uiLottieAnimGuideView);
            layer.setObj(entity);
            return layer;
        }
        return null;
    }

    /**
     * Always returns a one-element list holding a search-icon entity with zero delay and no
     * duration set. The query is percent-encoded into the target URI.
     */
    public static ArrayList<LayerEntity> getFloatEntryForGlobalSearch(String query) {
        LayerEntity layerEntity = new LayerEntity();
        layerEntity.setDelay(0);
        // The encoded query sits between fixed parameters. A query containing "&" is
        // percent-encoded so that it cannot split the query string.
        layerEntity.setTarget("qsb://query?words=" + Uri.encode(query) + "&ref=from_midavia&web_search=true");
        ArrayList<String> trackUrls = new ArrayList<String>();
        // The tracking URL is stored as the target addition. eOnLayerShow later passes it to
        // StatisticsUtils when this layer shows.
        String showTracking = CCodes.SCHEME_FV + "://LogMivideo?event=VIEW";
        trackUrls.add(showTracking);
        layerEntity.setTargetAddition(trackUrls);
        layerEntity.setType(TYPE_FLOAT_ICON_SEARCH);
        ArrayList<LayerEntity> results = new ArrayList<LayerEntity>();
        results.add(layerEntity);
        return results;
    }
}
