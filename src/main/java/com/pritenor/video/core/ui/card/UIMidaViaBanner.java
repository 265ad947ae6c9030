/*
 * Banner-ad version of the fast-video card, built on the banner layout. After the base binding it
 * replaces the subtitle, button and more-menu listeners and hides the play image. It turns vClick
 * into an install or open button driven by the target link's package_name. Its menu holds a single
 * "no like" entry that removes the ad the same way the base feedback success does.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.MenuEntity;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;

/**
 * UI - 快视频
 * <p>
 * Data: {@link com.pritenor.video.common.entity.TinyCardEntity}
 * </p>
 * Banner 广告类的 快视频 UI
 */
public class UIMidaViaBanner extends UIMidaVia {

    public UIMidaViaBanner(Context context, ViewGroup parent, int targetUi) {
        // Passes the banner layout to the base class, which must contain the same view IDs the
        // base binding uses.
        super(context, parent, R.layout.ui_card_fast_video_banner, targetUi);
    }


    /**
     * This menu listener is separate from the base class's private eMore and needs no feedback
     * string. Its second listener only closes the menu.
     */
    private View.OnClickListener eMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CoreDialogUtils.showIconMenus(mContext, MenuEntity.getMenus(MenuEntity.createMenu(R.drawable.ic_menu_nolike, R.string.v_menu_nolike, false,
                    false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismiss, drop the package's pending download, log the ad close, then
                            // request deletion of the row at the current adapter position.
                            CoreDialogUtils.dismiss(mContext);
                            LinkEntity linkEntity = new LinkEntity(mEntity.getTarget());
                            String packName = linkEntity.getParams("package_name");
                            // A failure in removal or logging is printed and the delete still
                            // runs.
                            try {
                                AdApkDownloadManger.removeDownload(packName);
                                //feed广告关闭回报
                                AdStatisticsUtil.getInstance(mContext).logAdClose(-1, linkEntity, LinkEntity.convert(mRowEntity.getShowEntity().getTargetAddition()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mRowEntity);
                        }
                    })), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CoreDialogUtils.dismiss(mContext);
                        }
                    }, true);
        }
    };

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        // The base binding runs first, so the listeners set below replace the ones the base class
        // attached.
        super.onUIRefresh(key, position, object);
        // mEntity can stay null when no non-empty row was ever bound; in that case the three
        // listeners are cleared.
        if (EntityUtils.isNotNull(mEntity)) {
            LinkEntity linkEntity = new LinkEntity(mEntity.getTarget());
            initDownloadButton(linkEntity.getParams("package_name"));
            vUIVideo.hidePlayImg();
            // In this banner the subtitle opens the main target instead of the author target.
            vTitle.setOnClickListener(eClick);
            vClick.setOnClickListener(eClick);
            vMore.setOnClickListener(eMore);
        } else {
            vTitle.setOnClickListener(null);
            vClick.setOnClickListener(null);
            vMore.setOnClickListener(null);
        }
    }

    /**
     * 初始化 下载按钮
     *
     * @param packname 应用包名
     */
    private void initDownloadButton(String packname) {
        // No package name means no download button, so vClick is hidden.
        if (TextUtils.isEmpty(packname)) {
            vClick.setVisibility(View.GONE);
        } else {
            vClick.setVisibility(View.VISIBLE);
            vClick.setOnClickListener(eClick);
            // An installed app gets the white "open" style. Otherwise the normal style shows
            // "downloading" if AdApkDownloadManger has a task for the package, and "download" if
            // not.
            if (AppUtils.isPackageInstalled(mContext, packname)) {
                vClick.setTextColor(Color.WHITE);
                vClick.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ui_card_banner_btn_bg_open));
                vClick.setText(R.string.ui_card_banner_btn_open);
            } else {
                vClick.setTextColor(ContextCompat.getColor(mContext, R.color.c_5));
                vClick.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ui_card_banner_btn_bg_normal));
                if (AdApkDownloadManger.getDownloadTask(packname) != null) {
                    vClick.setText(R.string.ui_card_banner_btn_downloading);
                } else {
                    vClick.setText(R.string.ui_card_banner_btn_download);
                }
            }
        }
    }
}
