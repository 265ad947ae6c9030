/*
 * Holds the ads for one playback and steps through them in order. The factory splits the incoming
 * list: items whose type equals the middle-play code go to a pop-up list with its own index, and
 * all others go to the main list. The main cursor starts before the first item, so next() must be
 * called before current() returns an ad.
 */
package com.pritenor.videoplayer.ads;

import com.pritenor.videoplayer.ads.entity.PlayerAdItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdBean {
    private List<PlayerAdItemEntity> adList = new ArrayList<>();
    private int mCurrentAdIndex = -1;

    private List<PlayerAdItemEntity> pAdBullyScreen = new ArrayList<>();
    private int bullyScreenIndex = 0;

    public AdBean(){

    }
    /**
     * A null list is treated as empty, which leaves both lists empty.
     */
    private AdBean(List<PlayerAdItemEntity> list) {

        if (list == null) {
            list = Collections.emptyList();
        }

        checck_pAdBullyScreen( list);
    }

    public static AdBean createAd(List<PlayerAdItemEntity> list) {
        return new AdBean(list);
    }

    private void checck_pAdBullyScreen( List<PlayerAdItemEntity> list){
        for (PlayerAdItemEntity item : list) {
            if(item.getEmc_type().equals(AdCode.AD_POSITION_MIDDLE)){
                pAdBullyScreen.add(item);
            }else{
                adList.add(item);
            }
        }
    }

    /***
     * 获取弹屏广告
     * @return
     */
    public PlayerAdItemEntity getpAdBullyScreen(){

        // The pop-up index starts at 0 and only grows through nextAdBullyScreen(), so once it
        // passes the end this keeps returning null.
        if(bullyScreenIndex < 0
                || bullyScreenIndex >= pAdBullyScreen.size()){
            return null;
        }
        return pAdBullyScreen.get(bullyScreenIndex);
    }

    public void nextAdBullyScreen(){
        bullyScreenIndex += 1;
    }

    public List<PlayerAdItemEntity> getAdList() {
        return adList;
    }

    public int size() {
        return adList.size();
    }

    /**
     * With three ads and the cursor at -1 this is true; after three next() calls the cursor is 2,
     * and 2 + 1 < 3 fails.
     */
    public boolean haveMore() {
        return mCurrentAdIndex + 1 < size();
    }

    public PlayerAdItemEntity current() {
        if (mCurrentAdIndex < 0 || mCurrentAdIndex >= size()) {
            return null;
        }
        return adList.get(mCurrentAdIndex);
    }

    public PlayerAdItemEntity next() {
        if (!haveMore()) {
            return null;
        }
        mCurrentAdIndex += 1;
        return adList.get(mCurrentAdIndex);
    }

    public int getAdTime() {
        // Durations are summed in a long and narrowed to int only at the end; an empty list gives
        // 0.
        long adTime = 0L;
        for (PlayerAdItemEntity constant : adList) {
            adTime += constant.getDuration();
        }
        return (int) adTime;
    }

    public int getAdShowCount() {
        return mCurrentAdIndex + 1;
    }

    /**
     * 剩余的广告都可以跳过
     *
     * @return
     */
    public int getAllSkipTime() {
        // The first ad's skip time is used for the whole sequence; -1 means there are no ads.
        PlayerAdItemEntity item = adList.isEmpty() ? null : adList.get(0);
        if (item != null) {
            return item.getSkipTime();
        }
        return -1;
    }
}
