/*
 * The constructor builds the layout (a root that dismisses on a tap, content that takes its own
 * taps, a title and a list bound to the adapter) and registers a device listener on the manager.
 * Each show, and every discovery event, queries the manager again and replaces the adapter's whole
 * group. The listener stays registered until onDestroy, which also dismisses the menu.
 */
package com.pritenor.videoplayer.ui.menu.popup;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.framework.airkan.AirkanManager;
import com.pritenor.videoplayer.framework.milink.IDeviceDiscoveryListener;
import com.pritenor.videoplayer.ui.adapter.AirkanDevicesAdapter;

import java.util.List;

/**
 * The list of screens to cast to. Opening it starts the device search; the list follows the
 * devices found, with a "searching" row while there is none.
 */
public class DevicesPopup extends BaseMenuPopup {
    private AirkanManager mAirkanManager;
    private final AirkanDevicesAdapter mAdapter;

    public DevicesPopup(Context context, AirkanManager airkanManager) {
        super(context);
        mAirkanManager = airkanManager;
        // The adapter is built with the same manager that supplies the device lists.
        mAdapter = new AirkanDevicesAdapter(context, airkanManager);
        // These must run before mContentView is used, since init creates it.
        configRootView();
        setOnClickListener(mDismissClick);
        init();
        mContentView.setOnClickListener(mInvalidClick);
        mContentView.setBackgroundColor(getResources().getColor(R.color.black_70_transparent));
        setTitle(context.getString(R.string.vp_select_device));
        mAbsListView = new ListView(context);
        mAbsListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mAbsListView.setAdapter(mAdapter);
        mContentView.addView(mAbsListView);
        // Field initializers run before this constructor body, so mDeviceListener is already set
        // here.
        mAirkanManager.registeOnDeviceChangeListener(mDeviceListener);
    }

    @Override
    public void show(android.view.ViewGroup anchor) {
        super.show(anchor);
        // The manager is opened only after the menu is added; refresh then shows the current
        // devices before any event comes in.
        mAirkanManager.openDeviceManager();
        refresh();
    }

    private void refresh() {
        List<AirkanManager.AirplayDevice> devices = mAirkanManager.queryAirkanDevices();
        // With no device found, a single placeholder row carrying the "searching" text is shown in
        // the list.
        if (devices.isEmpty()) {
            devices.add(new AirkanManager.AirplayDevice(getContext().getString(R.string.vp_device_list_seaching)));
        }
        mAdapter.setGroup(devices);
    }

    /**
     * Unregisters first so no event refreshes the list after destroy; dismiss does nothing if the
     * menu is not showing.
     */
    public void onDestroy() {
        mAirkanManager.unregisteOnDeviceChangeListener(mDeviceListener);
        dismiss();
    }

    /**
     * Each callback does the same full refresh; the device ids passed in are not used.
     */
    private final IDeviceDiscoveryListener mDeviceListener = new IDeviceDiscoveryListener() {
        @Override
        public void onOpened() {
            refresh();
        }

        @Override
        public void onDeviceDisconnected() {
            refresh();
        }

        @Override
        public void onDeviceAdded(String deviceID) {
            refresh();
        }

        @Override
        public void onDeviceRemoved(String deviceID) {
            refresh();
        }

        @Override
        public void onDeviceConnected() {
            refresh();
        }

        @Override
        public void onDeviceConnecting() {
            refresh();
        }
    };
}
