/*
 * A launcher activity that sets up tracking and starts background deletion of old log files. It
 * then opens either the "UnlineServer" or the "Main" host link and finishes itself. The cleanup
 * task is keyed by VActions.KEY_CLEAR_LOG so that onDestroy can cancel it.
 */
package com.pritenor.video;

import android.os.Bundle;

import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.core.UITracker;
import com.pritenor.video.core.ext.CoreOnlineActivity;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.impl.IBackgroundToDo;
import com.pritenor.video.framework.impl.ICancelListener;
import com.pritenor.video.framework.impl.IUIListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.task.TaskUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.FormatUtils;

import java.io.File;

public class HomeActivity extends CoreOnlineActivity {
    @Override
    protected void initBase() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Sets the tracker's source to REF_VIDEO, and the page is traced only once the user
        // declaration has been accepted.
        com.pritenor.video.common.internal.SingletonManager.get(UITracker.class).from(UITracker.REF_VIDEO);
        //开屏页面进行埋点
        if(Settings.isUserDeclarationAccepted(mContext))
            UITracker.tracePage(this);

        PageUtils.getInstance().setAppRef2(getPackageName());
    }

    @Override
    public void onUIRefresh(String taskKey, int what, Object result) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling by the same key sets the flag that the cleanup loop checks before each file,
        // so deletion stops at the next file.
        TaskUtils.getInstance().cancelTask(VActions.KEY_CLEAR_LOG);
    }

    @Override
    public void initViewsValue() {
        //清理过期日志文件
        TaskUtils.getInstance().runDoInBackground(VActions.KEY_CLEAR_LOG, null, null, new IBackgroundToDo() {
            @Override
            public Object runBackground(String taskKey, Object what, ICancelListener cancelListener, IUIListener uiListener) {
                int clearLogDay = Settings.getClearLogDay(mContext);
                // The 24L forces long arithmetic. For 30 days the result is 2,592,000,000 ms,
                // which is above Integer.MAX_VALUE and would overflow if computed as int.
                long expireTime = System.currentTimeMillis() - (clearLogDay*24L*3600*1000);
                String expireDate = FormatUtils.formatDate(FormatUtils.DATE_51, expireTime);
                File f = new File(FrameworkConfig.getInstance().getLogPtah());
                // Each entry of the log directory is a candidate, and any exception stops the loop
                // and is logged instead of crashing the task.
                if(FileUtils.existsFile(f)){
                    try {
                        for(File file : f.listFiles()){
                            if(cancelListener.isCancel())
                                break;
                            String fname = file.getName();
                            //只检测以日期命名的文件
                            if(fname.length() > 8){
                                String date = fname.substring(0,8);
                                // The first eight characters are compared as a number with the
                                // formatted expiry date, and only a strictly greater prefix keeps
                                // the file. A non-numeric prefix parses as 0 and is deleted, and
                                // names of eight characters or fewer skip this check and are
                                // deleted as well.
                                if(FormatUtils.parseLong(date, 0L) > FormatUtils.parseLong(expireDate, 0L)){
                                    continue;
                                }
                            }
                            FileUtils.deleteFile(file);
                        }
                    }catch (Exception e){
                        LogUtils.catchException("HomeActivity", e);
                    }
                }
                return null;
            }
        });

        // When the build flag is set and the user has not opened the online server, or when the
        // setting is off and not forced on, the "UnlineServer" link opens; otherwise "Main" opens.
        if(AppConfig.IS_CMCC_BUILD
                && !com.pritenor.video.common.internal.SingletonManager.get(AppConfig.class).isUserOpenedOnlineServer()){
            VUtils.getInstance().openHostLink(mContext, "UnlineServer", null, "Launcher", 0);
        }else if(!Settings.isOnlineServerOn(mContext)
                && !com.pritenor.video.common.internal.SingletonManager.get(AppConfig.class).iSOnlineServerForceOn){
            VUtils.getInstance().openHostLink(mContext, "UnlineServer", null, "Launcher", 0);
        }else {
            VUtils.getInstance().openHostLink(mContext, "Main", null, "Launcher", 0);
        }

        // The activity finishes right after the link is opened, so it is never kept in the back
        // stack.
        finish();
    }

    @Override
    public void initFindViews() {

    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void runAction(String action, int from, Object data) {

    }

    @Override
    public String getCallingAppRef() {
        return AppConfig.APPLICATION_ID;
    }

    @Override
    public String getPageName() {
        return "引导页V2";
    }


}
