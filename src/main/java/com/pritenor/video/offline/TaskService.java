/*
 * An IntentService that handles ACTION_SDK_GET_URL intents on its worker thread and rebroadcasts
 * URL lookup results inside the app. onHandleIntent reads the cp and id extras for that action.
 * The eListener callback forwards a success map, or a null map on failure, through
 * sendSdkGetUrlMessage as a local broadcast that reuses the same action and extra keys.
 */
package com.pritenor.video.offline;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.offline.svideooffline.SVideoOfflineListener;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * 任务service
 *
 */
public class TaskService extends IntentService {

    private static final String TAG = "TaskService";

    /**
     * The same string names the incoming service action and the outgoing local broadcast, so
     * receivers register for this action.
     */
    public static final String ACTION_SDK_GET_URL = "ACTION_SDK_GET_URL";
    public static final String PARAMS_CP = "cp";
    public static final String PARAMS_ID = "id";
    public static final String PARAMS_URLS = "url";

    public TaskService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent is ignored.
        if(intent == null){
            return;
        }
        String mAction = intent.getAction();
        LogUtils.d(TAG, "onHandleIntent", "action=" + mAction);
        if (ACTION_SDK_GET_URL.equals(mAction)) {//处理Sdk获取Url逻辑
            String cp = intent.getStringExtra(PARAMS_CP);
            String id = intent.getStringExtra(PARAMS_ID);

        }
    }

    /**
     * 将获取到的url广播出去
     */
    public void sendSdkGetUrlMessage(String cp, String id, Map<String, String> url){
        Intent mIntent  = new Intent(ACTION_SDK_GET_URL);
        mIntent.putExtra(PARAMS_CP, cp);
        mIntent.putExtra(PARAMS_ID, id);
        // The map is cast to Serializable to fit putExtra; a null map is sent as a null extra,
        // which is how onFail reports failure.
        mIntent.putExtra(PARAMS_URLS, (Serializable) url);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
    }


    private SVideoOfflineListener eListener = new SVideoOfflineListener(){
        @Override
        public void onSuccess(String cp, String id, Map<String, String> url) {
            LogUtils.d(TAG, "onSuccess", "map=" + url);
            if(url != null){
               // Each entry is only logged; the map is passed on unchanged.
               Iterator<Map.Entry<String, String>> iterator = url.entrySet().iterator();
               while(iterator.hasNext()){
                   Map.Entry<String, String> entry = iterator.next();
                   LogUtils.d(TAG, "onSuccess", "getKey=" + entry.getKey() +"  getValue=" + entry.getValue());
               }
            }
            sendSdkGetUrlMessage(cp, id, url);

        }

        @Override
        public void onFail(String cp, String id, int i, String msg) {
            LogUtils.d(TAG, "onFail", "i=" + i +"  msg=" + msg);
            // The numeric code and message are only logged; receivers see just cp, id and a null
            // URL map.
            sendSdkGetUrlMessage(cp, id, null);
        }
    };

}
