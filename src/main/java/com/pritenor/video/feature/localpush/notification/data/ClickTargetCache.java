/*
 * Keeps tracking beans keyed by click id in one process-wide map. The map is loaded from a
 * SharedPreferences JSON string when the singleton is first built, and the whole map is rewritten
 * after each insert. The constructor trims the loaded map once. After that, callers store a bean
 * when they build a click target and read it back by id to report the click.
 */
package com.pritenor.video.feature.localpush.notification.data;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.GlobalGson;
import com.pritenor.video.VPreference;
import com.pritenor.video.framework.log.LogUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 点击跳转时按点击id存储trackbean，并持久化到SharedPreferences
 * 可以通过id拿到trackbean进行打点
 */
public class ClickTargetCache {
    private static final String TAG = ClickTargetCache.class.getName();

    public Map<Long,LocalNotificationTrackBean> getMap() {
        return map;
    }


    /**
     * The field initializer runs before the constructor body, so readSP supplies the map and the
     * constructor only has to replace a null result with an empty map.
     */
    Map<Long,LocalNotificationTrackBean> map = readSP();
    private ClickTargetCache(){
        if(map == null){
            map = new HashMap<>();
        }
        // Trimming happens only here, once per process. Later puts can grow the map past 100, and
        // the trimmed map reaches storage only at the next saveSp.
        reduceSize();
    }
    private void reduceSize(){
        // With 101 entries, the loop removes 101/2 = 50 entries, those with the largest keys,
        // leaving the 51 smallest ids.
        if(map.size() > 100){
            //超过100条时删除一半
            // allentries为原map所有元素的EntrySet
            Set<Map.Entry<Long, LocalNotificationTrackBean>> allEntries = map.entrySet();
            // 显示转换为LinkedList
            List<Map.Entry<Long, LocalNotificationTrackBean>> list =
                    new LinkedList<Map.Entry<Long, LocalNotificationTrackBean>>(allEntries);
            // 按key降序排序
            Collections.sort(list, (o1,o2)->Long.compare(o2.getKey(), o1.getKey()));
            // 删除排序后前一半的键值对
            for(int i=0;i<list.size()/2;++i){
                Long first = list.get(i).getKey();
                map.remove(first);
            }
        }
    }
    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialisation
     * makes that construction happen once across threads.
     */
    private static class SingletonHolder{
        private static final ClickTargetCache INSTANCE = new ClickTargetCache();
    }
    public static final ClickTargetCache getInstance(){
        return ClickTargetCache.SingletonHolder.INSTANCE;
    }

    public LocalNotificationTrackBean getBean(Long id) {
        LogUtils.i(TAG, "getBean() called with: id = [" + id + "]");
        if (id == null) {
            return null;
        }
        return map.get(id);
    }

    /**
     * A null bean is ignored, and an existing id is overwritten. Each accepted call serializes and
     * stores the entire map.
     */
    public void setMapClickTarget(long id, LocalNotificationTrackBean trackBean) {
        LogUtils.i(TAG, "setMapClickTarget() called with: id = [" + id + "], trackBean = [" + trackBean + "]");
        if(trackBean == null){
            return;
        }
        map.put(id, trackBean);
        saveSp();
    }

    private void saveSp(){
        String string = GlobalGson.get().toJson(map);
        VPreference.getInstance().setValueApply("KEY_LOCAL_PUSH_PRE_CLICK_CACHE",string);
    }
    /**
     * Returns null when nothing is stored or the JSON does not parse, and the constructor then
     * falls back to an empty map. The TypeToken makes Gson read the JSON object's keys back as
     * Long.
     */
    private Map<Long,LocalNotificationTrackBean> readSP(){
        String string = VPreference.getInstance().getStringValue("KEY_LOCAL_PUSH_PRE_CLICK_CACHE",null);
        if(string == null){
            return null;
        }
        Type type = new TypeToken<Map<Long, LocalNotificationTrackBean>>(){}.getType();
        try {
            return GlobalGson.get().fromJson(string, type);
        } catch (JsonSyntaxException e) {
            LogUtils.catchException(TAG,e);
            return null;
        }

    }
}
