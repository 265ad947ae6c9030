/*
 * An activity that shows the update dialog for the entity held by AppUpdateData, chooses its
 * buttons by update type and sends analytics and report events when it is shown and when each
 * button is pressed. initViewsValue creates the AppUpdateData the first time and passes an action
 * built from the intent's "run_action" extra to runAction. runAction then finishes, starts an
 * install, or, for ACTION_ON_UIREFRESH, calls onUIRefresh to build the dialog. The back key is
 * swallowed while isCanBack is false. The skip button stores the version code and the current time
 * in VPreference, and isSkipThisTime compares against them to close the page by itself within
 * seven days when "auto_finish" is set.
 */
package com.pritenor.video.feature.update;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VPreference;
import com.pritenor.video.VUtils;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.ext.CoreOnlineFragmentActivity;
import com.pritenor.video.core.ui.UIOkCancelBar;
import com.pritenor.video.entity.AppUpdateEntity;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

/**
 * 描述：版本更新
 * <p/>
 * 无新版本时是否自动关闭：
 * intent.putExtra("auto_finish", true); //该属性不传则无新版本时，用户处于本页面必须点击按钮才返回
 */
public class AppUpdateActivity extends CoreOnlineFragmentActivity {

	/**
	 * Action strings that runAction recognises in addition to the version key.
	 */
	public static final String ACTION_AUTO_INSTALL = "ACTION_AUTO_INSTALL";
	public static final String ACTION_NOTIFY_INSTALL = "ACTION_NOTIFY_INSTALL";
	public static final String ACTION_ON_UIREFRESH = "ACTION_ON_UIREFRESH";

	private AppUpdateData mData;
	private LinearLayout vBottomLayout;
	private RelativeLayout vLayout;
	private TextView vTitle;
	private TextView vInfo;
	private UIOkCancelBar vUIOkCancelBar;
	private LinearLayout vProgressLayout;

	/**
	 * Starts false, so back is blocked until runAction with the version key finds no download
	 * running. onUIRefresh sets it false again once the dialog is built.
	 */
	private boolean isCanBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0); //去掉动画效果
		setContentView(R.layout.activity_app_update);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This relies on initViewsValue having already created mData.
		mData.stopData();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0); //去掉动画效果
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode && !isCanBack) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initFindViews() {
		vBottomLayout = (LinearLayout) findViewById(R.id.v_bottom_layout);
		vLayout = (RelativeLayout) findViewById(R.id.v_layout);
		vTitle = (TextView) findViewById(R.id.v_title);
		vInfo = (TextView) findViewById(R.id.v_info);
		vUIOkCancelBar = (UIOkCancelBar) findViewById(R.id.ui_okcancelbar);
		vProgressLayout = (LinearLayout) findViewById(R.id.v_progress_layout);
	}

	@Override
	public void initViewsValue() {
		MiuiUtils.setTranslucentStatus(mContext, true);
		if (mData == null) {
			mData = new AppUpdateData(mContext, this, getIntent());
		}
		runAction(TxtUtils.isEmpty(getIntent().getStringExtra("run_action"), "com.pritenor.video.KEY_APP_VERSION"), 0, null);
	}

	@Override
	public void initViewsEvent() {
		vInfo.setMovementMethod(ScrollingMovementMethod.getInstance()); //滚动
	}

	@Override
	public void runAction(String status, int postion, Object data) {
		// With the version key, a running download leads to a toast and the page closing.
		// Otherwise only back is enabled, and the dialog itself is built in onUIRefresh.
		if ("com.pritenor.video.KEY_APP_VERSION".equals(status)) {
			if (mData.getAppUpdateEntity().isDownloading()) {
				ToastUtils.getInstance().showToast(R.string.t_downloading_new_version);
				finish();
			} else {
				isCanBack = true;
			}
		} else if (ACTION_AUTO_INSTALL.equals(status)) {
			//自动安装
			mData.runInstallApk("INSTALL_BACKGROUND");
			finish();
		} else if (ACTION_NOTIFY_INSTALL.equals(status)) {
			//手动安装
			mData.runInstallApk("INSTALL_NOTIFY");
			finish();
		} else if (ACTION_ON_UIREFRESH.equals(status)) {
			// The refresh is sent on with the version key because that is the only action
			// onUIRefresh handles.
			onUIRefresh("com.pritenor.video.KEY_APP_VERSION", 0, null);
		}
	}

	@Override
	public void onUIRefresh(String action, int code, Object data) {
		// The guard skips late calls that arrive after the context is gone or the activity is
		// destroyed, so views are not touched then.
		if (mContext != null && !isDestroy() && "com.pritenor.video.KEY_APP_VERSION".equals(action)) {
			isCanBack = false;
			vBottomLayout.setVisibility(View.VISIBLE);
			vProgressLayout.setVisibility(View.GONE);

			AppUpdateEntity appUpdateEntity = mData.getAppUpdateEntity();
			MiDevUtils.addStatistics("v2_user", "appupdate",
					MiDevUtils.getParamsMap(
							MiDevUtils.getParams("appupdate_type", appUpdateEntity.getUpdateType()),
							MiDevUtils.getParams("version_code", appUpdateEntity.getCurrentVersionName()),
							MiDevUtils.getParams("silence", false)
					));
			//设置强更级别
			switch (appUpdateEntity.getUpdateType()) {
				// Type 1 offers only exit or update, and eUpdate keeps the page open for this
				// type, so the user cannot get past the dialog without updating or leaving the
				// app.
				case 1:
					//强更
					vUIOkCancelBar.setViews(R.string.v_exit, R.string.v_update, eExitApp, eUpdate);
					break;
				case 2:
					//提示
					if (getIntent().getBooleanExtra("auto_finish", false) && isSkipThisTime(appUpdateEntity)) {
						//如果一周内选择了暂不更新
						finish();
						return;
					}
					vUIOkCancelBar.setViews(R.string.v_skip_update, R.string.v_update, eSkipUpdate, eUpdate);
					break;
				// Type 3 uses eSkipUpdate for its left button, and that handler starts a
				// background download when the type is 3 and nothing is downloading yet.
				case 3:
					//静默
					if (getIntent().getBooleanExtra("auto_finish", false) && isSkipThisTime(appUpdateEntity)) {
						//如果一周内选择了暂不更新
						finish();
						return;
					}
					vUIOkCancelBar.setViews(R.string.v_auto_update, R.string.v_update, eSkipUpdate, eUpdate);
					break;
				default:
					//无
					if (getIntent().getBooleanExtra("auto_finish", false)) {
						// With auto_finish set, the caller gets RESULT_OK, and the return skips
						// making vLayout visible and skips the show report.
						setResult(RESULT_OK);
						finish();
						return;
					}
					vTitle.setText(R.string.t_no_new_version);
					vUIOkCancelBar.setViews(R.string.v_ok, 0, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					}, null);
					break;
			}
			vLayout.setVisibility(View.VISIBLE);
			vInfo.setText(appUpdateEntity.getRecentChange());
			CReport.reportAppUpdateShow(AppUtils.getAppVersionCode(mContext) + "", appUpdateEntity.getVersionCode());
		}
	}

	/**
	 * 是否在一周内跳过
	 */
	private boolean isSkipThisTime(AppUpdateEntity entity) {
		// True only when the stored version matches this entity's version and the skip happened
		// less than 604,800,000 ms ago (7×24×3600×1000, which fits in an int). For example, a skip
		// 3 days ago gives true and one 8 days ago gives false.
		return EntityUtils.isNotNull(entity) && TxtUtils.equals(entity.getVersionCode(), VPreference.getInstance().getAppUpdateVersion())
				&& VPreference.getInstance().getAppUpdateSkiptime() > System.currentTimeMillis() - 7 * 24 * 3600 * 1000;
	}

	/**
	 * 退出 APP
	 */
	private View.OnClickListener eExitApp = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MiDevUtils.addStatistics("v2_user", "appupdate_user",
					MiDevUtils.getParamsMap(
							MiDevUtils.getParams("appupdate_type", mData.getAppUpdateEntity().getUpdateType()),
							MiDevUtils.getParams("version_code", mData.getAppUpdateEntity().getCurrentVersionName()),
							MiDevUtils.getParams("click", "CLICK_CANCEL")
					));
			// This reports click code 3 for exit, while eUpdate reports 1 and eSkipUpdate reports
			// 2.
			CReport.reportAppUpdateClick(AppUtils.getAppVersionCode(mContext) + "", mData.getAppUpdateEntity().getVersionCode(), 3);
			finish();
			VUtils.getInstance().exitApp();
		}
	};

	/**
	 * 立即更新
	 */
	private View.OnClickListener eUpdate = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MiDevUtils.addStatistics("v2_user", "appupdate_user",
					MiDevUtils.getParamsMap(
							MiDevUtils.getParams("appupdate_type", mData.getAppUpdateEntity().getUpdateType()),
							MiDevUtils.getParams("version_code", mData.getAppUpdateEntity().getCurrentVersionName()),
							MiDevUtils.getParams("click", "CLICK_UPDATE")
					));
			CReport.reportAppUpdateClick(AppUtils.getAppVersionCode(mContext) + "", mData.getAppUpdateEntity().getVersionCode(), 1);
			mData.getAppUpdateEntity().setInstallNow(true);
			// If runDownloadApp returns true, the buttons are swapped for the progress layout. If
			// it returns false, the buttons stay visible so the user can try again.
			if (mData.runDownloadApp()) {
				ToastUtils.getInstance().showToast(R.string.t_downloading_new_version);
				vBottomLayout.setVisibility(View.GONE);
				vProgressLayout.setVisibility(View.VISIBLE);
			} else {
				vBottomLayout.setVisibility(View.VISIBLE);
				vProgressLayout.setVisibility(View.GONE);
			}
			// Only a force update (type 1) keeps the page open, showing progress while the
			// download runs.
			if (1 != mData.getAppUpdateEntity().getUpdateType()) {
				//非强更时关闭当前页面
				finish();
			}
		}
	};

	/**
	 * 跳过更新
	 */
	private View.OnClickListener eSkipUpdate = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (3 == mData.getAppUpdateEntity().getUpdateType()) {
				MiDevUtils.addStatistics("v2_user", "appupdate_user",
						MiDevUtils.getParamsMap(
								MiDevUtils.getParams("appupdate_type", mData.getAppUpdateEntity().getUpdateType()),
								MiDevUtils.getParams("version_code", mData.getAppUpdateEntity().getCurrentVersionName()),
								MiDevUtils.getParams("click", "CLICK_BACKGROUND")
						));
				// A background download starts only if none is running, and installNow is set to
				// false here, the opposite of what eUpdate sets.
				if (!mData.getAppUpdateEntity().isDownloading()) {
					mData.getAppUpdateEntity().setInstallNow(false);
					mData.runDownloadApp();
				}
			} else {
				MiDevUtils.addStatistics("v2_user", "appupdate_user",
						MiDevUtils.getParamsMap(
								MiDevUtils.getParams("appupdate_type", mData.getAppUpdateEntity().getUpdateType()),
								MiDevUtils.getParams("version_code", mData.getAppUpdateEntity().getCurrentVersionName()),
								MiDevUtils.getParams("click", "CLICK_CANCEL")
						));
			}
			CReport.reportAppUpdateClick(AppUtils.getAppVersionCode(mContext) + "", mData.getAppUpdateEntity().getVersionCode(), 2);

			// These are the two values isSkipThisTime reads. Each press of the skip button, for
			// type 2 or type 3, starts the seven-day window again.
			VPreference.getInstance().setAppUpdateVersion(mData.getAppUpdateEntity().getVersionCode());
			VPreference.getInstance().setAppUpdateSkiptime(System.currentTimeMillis());
			finish();
		}
	};

	@Override
	public String getPageName() {
		return "版本升级页面V2";
	}

	@Override
	protected void initBase() {

	}

	@Override
	protected boolean isCanFocus() {
		return false;
	}
}
