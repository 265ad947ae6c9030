/*
 * Holds the player's menu popups and the references they need. getMenu builds the menu list,
 * onMenuClick toggles a portrait settings popup, and getMilinkClickHandler returns a listener that
 * opens a device-list popup through the Airkan manager. isPopup and hideMenuAndDevicePopupWindow
 * query and close whichever popups are open. The context, anchor, video proxy, Airkan manager and
 * show/hide listener are shared by every popup built here. The setters need to run before the
 * popups are built, and onActivityDestroy releases those references at the end.
 */
package com.pritenor.videoplayer.engine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.common.impl.OnShowHideListener;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.GlobalValueUtil;
import com.pritenor.videoplayer.external.statistic.Statistics;
import com.pritenor.videoplayer.framework.airkan.AirkanManager;
import com.pritenor.videoplayer.main.VideoProxy;
import com.pritenor.videoplayer.statistics.PlayReport;
import com.pritenor.videoplayer.ui.menu.MenuActionListener;
import com.pritenor.videoplayer.ui.menu.MenuFactory;
import com.pritenor.videoplayer.ui.menu.MenuItem;
import com.pritenor.videoplayer.ui.menu.popup.BaseMenuPopup;
import com.pritenor.videoplayer.ui.menu.popup.DevicesPopup;
import com.pritenor.videoplayer.ui.menu.popup.PortraitSettingPopup;
import com.pritenor.videoplayer.ui.menu.popup.SettingsPopup;

import java.util.ArrayList;
import java.util.List;

public class BaseMenuHandler implements MenuActionListener {

    private Context mContext;
    private VideoProxy mVideoProxy;
    protected FrameLayout mAnchor;

    private SettingsPopup mSettingsPopup;
    private PortraitSettingPopup mPortraitSettingPopup;
    private DevicesPopup mDevicesPopup;
    /**
     * Passed to each popup only when that popup is constructed, so setting it later does not reach
     * a devices popup that already exists.
     */
    private OnShowHideListener<BaseMenuPopup> mMenuShowHideListener;
    private AirkanManager mAirkanManager;

    public BaseMenuHandler(Context context, FrameLayout anchor) {
        mContext = context;
        mAnchor = anchor;
    }

    /**
     * Clears the context, anchor and Airkan manager, closes a showing portrait popup, and lets the
     * devices popup release its resources through onDestroy before dropping it; the video proxy
     * reference is kept.
     */
    public void onActivityDestroy() {
        mContext = null;
        mAnchor = null;
        mAirkanManager = null;

        if (mPortraitSettingPopup != null) {
            if (mPortraitSettingPopup.isShowing()) {
                mPortraitSettingPopup.dismiss();
            }
            mPortraitSettingPopup = null;
        }
        if (mDevicesPopup != null) {
            mDevicesPopup.onDestroy();
            mDevicesPopup = null;
        }
        mMenuShowHideListener = null;
    }

    public void attachVideoProxy(VideoProxy videoProxy) {
        mVideoProxy = videoProxy;
    }

    public final VideoProxy getVideoProxy() {
        return mVideoProxy;
    }

    /**
     * 设置mAirkanManager
     */
    public final void attachAirkanManager(AirkanManager airkanManager) {
        mAirkanManager = airkanManager;
    }

    /**
     * In full screen the list comes back empty; otherwise it holds the single settings item.
     */
    public List<MenuItem> getMenu() {
        List<MenuItem> menuItems = new ArrayList<MenuItem>();

        if (!AppUtils.isFullScreen(mContext, null)) {
            menuItems.add(MenuFactory.createSetting());
        }
        return menuItems;
    }

    public boolean isPlayingLocalPlay() {
        return mAirkanManager != null && mAirkanManager.isPlayingInLocal();
    }

    @Override
    public void onMenuClick(MenuItem item) {
        // Only an item with id 0 is acted on, and only outside full screen; any other id is
        // ignored.
        if (item.getId() == 0) {

            if (!AppUtils.isFullScreen(mContext, null)) {
                // Works as a toggle: clicking while the popup shows closes it, otherwise a fresh
                // popup is built, so it always picks up the current video proxy and listener.
                if (mPortraitSettingPopup != null && mPortraitSettingPopup.isShowing()) {
                    mPortraitSettingPopup.dismiss();
                } else {
                    mPortraitSettingPopup = new PortraitSettingPopup(mContext, mVideoProxy);
                    mPortraitSettingPopup.setShowHideListener(mMenuShowHideListener);
                    mPortraitSettingPopup.show(mAnchor);
                }
            }
        }
    }

    /**
     * The returned listener reads the fields when clicked, not when created, so a manager attached
     * afterwards is still seen.
     */
    public View.OnClickListener getMilinkClickHandler(final String classname) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks do nothing until attachAirkanManager has supplied a manager.
                if (mAirkanManager == null) {
                    return;
                }
                if (mDevicesPopup != null && mDevicesPopup.isShowing()) {
                    return;
                }
                // The devices popup is built lazily once and reused on later clicks; a second
                // click while it shows is ignored.
                if (mDevicesPopup == null) {
                    mDevicesPopup = new DevicesPopup(mContext, mAirkanManager);
                    mDevicesPopup.setShowHideListener(mMenuShowHideListener);
                }
                mDevicesPopup.show(mAnchor);
                // Statistics and the device-list report are sent only when the popup is actually
                // shown, after both guards pass.
                Statistics.recordOnlineControllerAction(classname, "Airkan", null);
                PlayReport.reportOpenDeviceList(PlayReport.getPlayId(), GlobalValueUtil.getStringValue("video_type"));
            }
        };
    }

    public OnShowHideListener<BaseMenuPopup> getMenuShowHideListener() {
        return mMenuShowHideListener;
    }

    public void setMenuShowHideListener(OnShowHideListener<BaseMenuPopup> menuShowHideListener) {
        mMenuShowHideListener = menuShowHideListener;
    }

    /**
     * @return true if current menu is popup, otherwise, false
     */
    public boolean isPopup() {
        // Any one of the three popups showing is enough to return true; null popups count as not
        // showing.
        if (mSettingsPopup != null && mSettingsPopup.isShowing()) {
            return true;
        }
        if (mPortraitSettingPopup != null && mPortraitSettingPopup.isShowing()) {
            return true;
        }
        if (mDevicesPopup != null && mDevicesPopup.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Each popup is dismissed only if it exists and is showing; the references are kept so they
     * can be shown again.
     */
    public void hideMenuAndDevicePopupWindow() {
        if (mSettingsPopup != null && mSettingsPopup.isShowing()) {
            mSettingsPopup.dismiss();
        }
        if (mPortraitSettingPopup != null && mPortraitSettingPopup.isShowing()) {
            mPortraitSettingPopup.dismiss();
        }
        if (mDevicesPopup != null && mDevicesPopup.isShowing()) {
            mDevicesPopup.dismiss();
        }
    }

    public DevicesPopup getDevicesPopup() {
        return mDevicesPopup;
    }

    /**
     * 设置DevicesPopup
     */
    public void setDevicesPopup(DevicesPopup devicesPopup) {
        // Replaces the reference without dismissing or destroying a previous popup.
        mDevicesPopup = devicesPopup;
    }
}
