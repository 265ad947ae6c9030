/*
 * Fills the rows of a cast-device list from `AirkanManager.AirplayDevice` items, each row showing
 * the device name. A connecting device shows a status label. A connected device shows a status
 * label and a disconnect button. An idle device shows only its name. The name's maximum width is
 * the row container's measured width minus the width of the visible status label, and both widths
 * are cached the first time they measure non-zero. A single click listener is shared by every row.
 * Tapping a name asks the manager to play on that device, and tapping disconnect asks it to take
 * playback back to the phone.
 */
package com.pritenor.videoplayer.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.framework.airkan.AirkanManager;
import com.pritenor.videoplayer.ui.widget.BaseGroupAdapter;

public class AirkanDevicesAdapter extends BaseGroupAdapter<AirkanManager.AirplayDevice> {
    private static final String TAG = "AirkanDevicesAdapter";

    /**
     * Cached pixel widths. Each stays 0 until the matching view has been measured, and then it is
     * never re-measured.
     */
    private int mAvailableLength;
    private int mConnectingLength;
    private int mConnectedLength;

    private AirkanManager mAirkanManager;

    public AirkanDevicesAdapter(Context context, AirkanManager airkanManager) {
        super(context);
        mAirkanManager = airkanManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.vp_popup_airkan_device_item, null);
            viewHolder.vContainer = (RelativeLayout) convertView.findViewById(R.id.vp_popup_device_container);
            viewHolder.vName = (TextView) convertView.findViewById(R.id.vp_popup_device_name);
            viewHolder.vConnectStatus = (TextView) convertView.findViewById(R.id.vp_popup_device_connect_status);
            viewHolder.vDisconnect = (TextView) convertView.findViewById(R.id.vp_popup_device_disconnect);
            // One listener instance serves both the name and the disconnect view of every row. It
            // tells them apart by view id.
            viewHolder.vName.setOnClickListener(mOnItemClickListener);
            viewHolder.vDisconnect.setOnClickListener(mOnItemClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AirkanManager.AirplayDevice device = getItem(position);
        viewHolder.vName.setText(device.getName());
        // The name is kept in the view's tag so the click listener can find the device without
        // knowing the row position.
        viewHolder.vName.setTag(device.getName());
        // A freshly inflated row has not been measured yet and reports 0, so the container width
        // is captured only once a recycled, laid-out row comes back. Until then, `nameMaxWidth`
        // leaves names unconstrained.
        if (mAvailableLength == 0) {
            mAvailableLength = viewHolder.vContainer.getMeasuredWidth();
        }
        if (device.isConnecting()) {
            viewHolder.vConnectStatus.setText(R.string.vp_airplay_connecting);
            viewHolder.vConnectStatus.setTextColor(mContext.getResources().getColor(R.color.vp_full_screen_watch_details));
            viewHolder.vConnectStatus.setVisibility(View.VISIBLE);
            viewHolder.vDisconnect.setVisibility(View.GONE);
            // The label width is captured after its text is set, but the measurement reflects the
            // previous layout pass. The first non-zero value is then reused for every connecting
            // row.
            if (mConnectingLength == 0) {
                mConnectingLength = viewHolder.vConnectStatus.getMeasuredWidth();
            }
            viewHolder.vName.setMaxWidth(nameMaxWidth(mConnectingLength));
            // The name wraps its text up to the computed maximum. With a 600px container and a
            // 120px label, the maximum is 480px.
            viewHolder.vName.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (device.isConnected()) {
            viewHolder.vConnectStatus.setText(R.string.vp_airplay_connected);
            viewHolder.vConnectStatus.setTextColor(mContext.getResources().getColor(R.color.c_white));
            viewHolder.vConnectStatus.setVisibility(View.VISIBLE);
            viewHolder.vDisconnect.setVisibility(View.VISIBLE);
            if (mConnectedLength == 0) {
                mConnectedLength = viewHolder.vConnectStatus.getMeasuredWidth();
            }
            viewHolder.vName.setMaxWidth(nameMaxWidth(mConnectedLength));
            viewHolder.vName.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            viewHolder.vConnectStatus.setVisibility(View.GONE);
            viewHolder.vDisconnect.setVisibility(View.GONE);
            viewHolder.vName.setMaxWidth(nameMaxWidth(0));
            // An idle device has no label, so the name fills the row and its cap is the whole
            // container width.
            viewHolder.vName.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return convertView;
    }

    /**
     * Returns the container width minus the space reserved for the status label, for example 600 -
     * 0 = 600 for an idle row.
     */
    private int nameMaxWidth(int reserved) {
        // Until the row has a measured width, the name is left unconstrained.
        return mAvailableLength > 0 ? mAvailableLength - reserved : Integer.MAX_VALUE;
    }

    private class ViewHolder {
        private RelativeLayout vContainer;
        private TextView vName;
        private TextView vConnectStatus;
        private TextView vDisconnect;
    }

    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.vp_popup_device_name) {
                String deviceName = (String) v.getTag();
                // Rows whose name is empty do nothing when tapped.
                if (TextUtils.isEmpty(deviceName)) {
                    return;
                }

                if (null != mAirkanManager) {
                    // Tapping the device that is already playing does nothing. Neither does
                    // tapping a row whose name equals the vp_device_list_seaching string.
                    if (deviceName.equals(mAirkanManager.getPlayingDeviceName())) {
                        return;
                    }
                    if (deviceName.equals(mContext.getResources().getString(R.string.vp_device_list_seaching))) {
                        return;
                    }
                    // Playback moves to the tapped device only while it is still playing locally.
                    // If it is already on a remote device, the tap is ignored.
                    if (mAirkanManager.isPlayingInLocal()) {
                        mAirkanManager.playToDevice(deviceName);
                    }
                }
            } else if (id == R.id.vp_popup_device_disconnect) {
                mAirkanManager.takebackToPhone();
            }

        }
    };

}
