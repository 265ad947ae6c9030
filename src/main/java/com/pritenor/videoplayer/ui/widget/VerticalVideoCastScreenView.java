/*
 * Shows the cast devices reported by an AirkanManager as a list, or an empty-state layout when
 * there are none, and lets the user cast to a device or take playback back. attachAirkan has to be
 * called first: it registers mCastScreenListener, builds the adapter once, fills it from a fresh
 * device query, opens the device manager and picks which layout is visible. After that, the
 * listener's callbacks keep the list and row states current. Tapping a device name casts to it,
 * and the disconnect button calls takebackToPhone. dismiss unregisters the listener and closes the
 * device manager only while playback is local.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;
import com.pritenor.videoplayer.framework.airkan.AirkanManager;
import com.pritenor.videoplayer.framework.milink.IDeviceDiscoveryListener;

import java.util.LinkedList;
import java.util.List;

public class VerticalVideoCastScreenView extends FrameLayout {

	private static final String TAG = "VerticalCastScreenView";
	private View mLayoutView;
	private RecyclerView mEquipmentList;
	private TextView mPopTitle;
	private View mNoEquipmentLayout;
	private LinearLayoutManager mLayoutManager;
	private AirkanAdapter mAdapter;
	public AirkanManager mAirkanManager;
	/**
	 * Add and remove callbacks rebuild the list from a new query. Connection-state callbacks only
	 * rebind the existing rows, because each row reads isConnecting and isConnected from its
	 * device when it is bound.
	 */
	private IDeviceDiscoveryListener mCastScreenListener = new IDeviceDiscoveryListener() {
		@Override
		public void onDeviceAdded(String name) {
			Log.d(TAG, "onDeviceAdded new device: " + name);
			// An added device means the list now has at least one item, so the list is shown
			// without checking the count.
			mAdapter.updateData(createDeviceList());
			mEquipmentList.setVisibility(VISIBLE);
			mNoEquipmentLayout.setVisibility(GONE);
		}

		@Override
		public void onDeviceRemoved(String name) {
			Log.d(TAG, "onDeviceRemoved");
			mAdapter.updateData(createDeviceList());
			// Only show the empty state once no device is left
			if (mAdapter.getItemCount() <= 0) {
				mEquipmentList.setVisibility(GONE);
				mNoEquipmentLayout.setVisibility(VISIBLE);
			}
		}

		@Override
		public void onDeviceConnected() {
			Log.d(TAG, "onDeviceConnected");
			// Rebinding re-reads each device's state, so the status text and the disconnect button
			// follow the change.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onDeviceConnecting() {
			Log.d(TAG, "onDeviceConnecting");
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onDeviceDisconnected() {
			Log.d(TAG, "onDeviceDisconnected");
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onOpened() {
		}

	};

	public VerticalVideoCastScreenView(@NonNull Context context) {
		super(context);
		initView();
	}

	public VerticalVideoCastScreenView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VerticalVideoCastScreenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		mLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.vertical_video_cast_screen, this);
		mPopTitle = (TextView) mLayoutView.findViewById(R.id.pop_title);
		mPopTitle.setText(getResources().getString(R.string.vp_airplay_devices));
		mEquipmentList = (RecyclerView) mLayoutView.findViewById(R.id.vertical_video_equipment_list);
		mNoEquipmentLayout = mLayoutView.findViewById(R.id.no_equipment_layout);
	}

	/**
	 * Device callbacks and row clicks use mAirkanManager and mAdapter, so they depend on this
	 * having run with a non-null manager. A null manager only clears the field.
	 */
	public void attachAirkan(AirkanManager airkanManager) {
		mAirkanManager = airkanManager;
		if (mAirkanManager != null) {
			mAirkanManager.registeOnDeviceChangeListener(mCastScreenListener);
			// The adapter and layout manager are created once, so attaching again reuses the same
			// list and only refreshes its data.
			if (mAdapter == null) {
				mAdapter = new AirkanAdapter();
				mLayoutManager = new LinearLayoutManager(getContext());
				mEquipmentList.setLayoutManager(mLayoutManager);
				mEquipmentList.setAdapter(mAdapter);
			}
			mAdapter.updateData(createDeviceList());
			// The list is filled before the manager is opened; later additions reach the list
			// through mCastScreenListener.
			mAirkanManager.openDeviceManager();
			// The list or the empty state is chosen from the result of the first query.
			if (mAdapter.getItemCount() <= 0) {
				mEquipmentList.setVisibility(GONE);
				mNoEquipmentLayout.setVisibility(VISIBLE);
			} else {
				mEquipmentList.setVisibility(VISIBLE);
				mNoEquipmentLayout.setVisibility(GONE);
			}
		}
	}

	/**
	 * Device updates stop here. The device manager stays open while isPlayingInLocal returns
	 * false.
	 */
	public void dismiss() {
		if (mAirkanManager != null) {
			mAirkanManager.unregisteOnDeviceChangeListener(mCastScreenListener);
			if (mAirkanManager.isPlayingInLocal()) {
				mAirkanManager.closeDeviceManager();
			}
		}
	}

	/**
	 * The query result is copied into a new LinkedList, so the adapter owns its list. This needs
	 * mAirkanManager to be non-null.
	 */
	private List<AirkanManager.AirplayDevice> createDeviceList() {
		return new LinkedList<>(mAirkanManager.queryAirkanDevices());
	}

	private class AirkanAdapter extends RecyclerView.Adapter<AirkanAdapter.AirkanViewHolder> {

		private List<AirkanManager.AirplayDevice> mDataList;
		{
			mDataList = new LinkedList<>();
		}

		@Override
		public AirkanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_vertical_cast_screen, parent, false);
			return new AirkanViewHolder(view);
		}

		@Override
		public void onBindViewHolder(AirkanViewHolder holder, int position) {
			final AirkanManager.AirplayDevice airplayDevice = getItem(position);

			holder.mDeviceName.setText(airplayDevice.getName());
			// Connecting is checked before connected, so a device reporting both shows the blue
			// connecting text and no disconnect button.
			if (airplayDevice.isConnecting()) {
				holder.mConnectStatus.setText(R.string.vp_airplay_connecting);
				holder.mConnectStatus.setTextColor(getResources().getColor(R.color.c_blue_text));
				holder.mConnectStatus.setVisibility(VISIBLE);
				holder.mDisconnect.setVisibility(GONE);
			} else if (airplayDevice.isConnected()) {
				holder.mConnectStatus.setText(R.string.vp_airplay_connected);
				holder.mConnectStatus.setTextColor(getResources().getColor(R.color.c_white));
				holder.mConnectStatus.setVisibility(VISIBLE);
				holder.mDisconnect.setVisibility(VISIBLE);
			} else {
				holder.mConnectStatus.setVisibility(GONE);
				holder.mDisconnect.setVisibility(GONE);
			}

			// Listeners are set again on every bind, so a recycled holder acts on the device it
			// now shows, held in the final airplayDevice.
			holder.mDeviceName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap casts only while playback is local; during a cast, tapping a name does
					// nothing.
					if (mAirkanManager.isPlayingInLocal()) {
						mAirkanManager.playToDevice(airplayDevice.getName());
					}
				}
			});

			holder.mDisconnect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAirkanManager != null) {
						mAirkanManager.takebackToPhone();
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return mDataList.size();
		}

		class AirkanViewHolder extends RecyclerView.ViewHolder {
			private TextView mDeviceName;
			private TextView mConnectStatus;
			private TextView mDisconnect;

			public AirkanViewHolder(View view) {
				super(view);
				mDeviceName = (TextView) itemView.findViewById(R.id.device_name);
				mConnectStatus = (TextView) itemView.findViewById(R.id.connect_status);
				mDisconnect = (TextView) itemView.findViewById(R.id.disconnect);
			}
		}

		/**
		 * The given list reference replaces the old one without copying, and every row is redrawn.
		 */
		public void updateData(List<AirkanManager.AirplayDevice> airplayDeviceList) {
			mDataList = airplayDeviceList;
			notifyDataSetChanged();
		}

		private AirkanManager.AirplayDevice getItem(int position) {
			return mDataList.get(position);
		}
	}
}
