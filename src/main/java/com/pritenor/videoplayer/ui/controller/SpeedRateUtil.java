/*
 * Translates between five playback speed ratios and their image ids, label strings and list
 * positions, all held in parallel static lists. The full-screen lists run from 2.0 down to 0.8,
 * and the others run from 0.8 up to 2.0. Float lookups compare against each known ratio within a
 * small tolerance and fall back to the 1.0 entry when nothing matches. mFullRatioTv is shared
 * mutable state: updateFullRatioData adds or removes a sixth label that is not a ratio.
 */
package com.pritenor.videoplayer.ui.controller;

import android.content.Context;

import com.pritenor.video.videoplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeedRateUtil {

    /**
     * Tolerance for ratio matches. Callers first turn the float into a double through its string
     * form, so 0.8f becomes exactly 0.8 instead of the 0.800000011920929 a direct widening gives,
     * which this tolerance would reject.
     */
    private static final double APPROXIMATE_VALUIE = 0.00000001;

    private static final int RATIO_COUNT = 5;

    /**
     * Indexes 0 to 4 line up with mRatioValue, which getRatioPosition combined with getRatioValue
     * relies on.
     */
    private static List<Integer> mRatioImgId = new ArrayList<>(Arrays.asList(R.drawable.speed_rate_0_8
            , R.drawable.speed_rate_1_0, R.drawable.speed_rate_1_25,
            R.drawable.speed_rate_1_5, R.drawable.speed_rate_2_0));

    private static List<Float> mRatioValue = new ArrayList<>(Arrays.asList(0.8f, 1.0f, 1.25f, 1.5f, 2.0f));

    private static List<String> mFullRatioTv = new ArrayList<>(Arrays.asList("0.8","1.0","1.25","1.5","2.0"));

    private static List<String> mPortraitRatioTv = new ArrayList<>(Arrays.asList("0.8 x","1.0 x","1.25 x","1.5 x","2.0 x"));

    private static List<String> mFullScreenRatioTv = new ArrayList<>(Arrays.asList("2.0 x","1.5 x","1.25 x","1.0 x","0.8 x"));

    private static List<Float> mFullscreenRatioValue = new ArrayList<>(Arrays.asList(2.0f, 1.5f, 1.25f, 1f, 0.8f));

    public static List<String> getFullRatioData(){
        return mFullRatioTv;
    }

    public static String getFullRatioItem(int position){
        return  mFullRatioTv.get(position);
    }


    /**
     * Passing true drops the label at index RATIO_COUNT if present. Passing false appends the
     * cannot_support_speed string only when the list has exactly five entries, so repeated calls
     * never add it twice. A null context leaves the list unchanged.
     */
    public static void updateFullRatioData(boolean supportSpeed,Context context){
        if(supportSpeed){
            if(mFullRatioTv.size() > RATIO_COUNT){
                mFullRatioTv.remove(RATIO_COUNT);
            }
        }else{
            if (context == null) {
                return;
            }
            if(mFullRatioTv.size() == RATIO_COUNT){
                mFullRatioTv.add(context.getResources().getString(R.string.cannot_support_speed));
            }
        }
    }

    public static String getPortraitItemData(int position){
        return  mPortraitRatioTv.get(position);
    }

    public static String getFullscreenRatio(int index){
        return mFullScreenRatioTv.get(index);
    }

    public static int getRatioImgId(float ratio){
            double ratioDouble = Double.parseDouble(String.valueOf(ratio));

        if(Math.abs(ratioDouble - 0.8) <= APPROXIMATE_VALUIE){
            return mRatioImgId.get(0);
        }else if(Math.abs(ratioDouble - 1.0) <= APPROXIMATE_VALUIE){
            return mRatioImgId.get(1);
        } else if(Math.abs(ratioDouble - 1.25) <= APPROXIMATE_VALUIE
                || Math.abs(ratioDouble - 1.2) <= APPROXIMATE_VALUIE
                || Math.abs(ratioDouble - 1.3) <= APPROXIMATE_VALUIE){
            // 1.2 and 1.3 also share the 1.25 image.
            return mRatioImgId.get(2);
        }else if(Math.abs(ratioDouble - 1.5) <= APPROXIMATE_VALUIE){
            return mRatioImgId.get(3);
        }else if(Math.abs(ratioDouble - 2.0) <= APPROXIMATE_VALUIE){
            return mRatioImgId.get(4);
        }

        // Unmatched ratios such as 3.0f get the 1.0 image.
        return  mRatioImgId.get(1);
    }

    /**
     * Gives the position in the reversed full-screen lists: 2.0f maps to 0 and 0.8f to 4, so
     * getFullscreenRatioValue(getFullscreenRatioIndex(1.5f)) is 1.5f. Unknown ratios fall back to
     * 3, the 1.0 slot.
     */
    public static int getFullscreenRatioIndex(float ratio){

        double ratioDouble = Double.parseDouble(String.valueOf(ratio));

        if(Math.abs(ratioDouble - 0.8) <= APPROXIMATE_VALUIE){
            return 4;
        }else if(Math.abs(ratioDouble - 1.0) <= APPROXIMATE_VALUIE){
            return 3;
        } else if(Math.abs(ratioDouble - 1.25) <= APPROXIMATE_VALUIE
                || Math.abs(ratioDouble - 1.2) <= APPROXIMATE_VALUIE
                || Math.abs(ratioDouble - 1.3) <= APPROXIMATE_VALUIE){
            return 2;
        }else if(Math.abs(ratioDouble - 1.5) <= APPROXIMATE_VALUIE){
            return 1;
        }else if(Math.abs(ratioDouble - 2.0) <= APPROXIMATE_VALUIE){
            return 0;
        }

        return  3;
    }


    public static String getFullRatioText(float ratio){

        double ratioDouble = Double.parseDouble(String.valueOf(ratio));
        if(Math.abs(ratioDouble - 0.8) <= APPROXIMATE_VALUIE){
            return getFullRatioItem(0);
        }else if(Math.abs(ratioDouble - 1.0) <= APPROXIMATE_VALUIE){
            return getFullRatioItem(1);
        } else if(Math.abs(ratioDouble - 1.25) <= APPROXIMATE_VALUIE || Math.abs(ratioDouble - 1.2) <= APPROXIMATE_VALUIE|| Math.abs(ratioDouble - 1.3) <= APPROXIMATE_VALUIE){
            return getFullRatioItem(2);
        }else if(Math.abs(ratioDouble - 1.5) <= APPROXIMATE_VALUIE){
            return getFullRatioItem(3);
        }else if(Math.abs(ratioDouble - 2.0) <= APPROXIMATE_VALUIE){
            return getFullRatioItem(4);
        }

        return  getFullRatioItem(1);

    }

    /**
     * Inverse of getFullRatioText by exact string match. ratio must be non-null, and any other
     * string, including the appended sixth label, yields 1.0f.
     */
    public static float getFullRatioValue(String ratio){

        float ret;
        if(ratio.equals(mFullRatioTv.get(0))){
            ret = 0.8f;
        }else if(ratio.equals(mFullRatioTv.get(1))){
            ret = 1.0f;
        } else if(ratio.equals(mFullRatioTv.get(2))){
            ret = 1.25f;
        }else if(ratio.equals(mFullRatioTv.get(3))){
            ret = 1.5f;
        }else if(ratio.equals(mFullRatioTv.get(4))){
            ret = 2.0f;
        }else {
            ret = 1.0f;
        }

        return ret;
    }

    public static float getRatioValue(int index){
        return mRatioValue.get(index);
    }

    public static float getFullscreenRatioValue(int index){
        return mFullscreenRatioValue.get(index);
    }

    /**
     * An int argument selects this overload, which indexes directly rather than matching a ratio.
     */
    public static int getRatioImgId(int index){
        return mRatioImgId.get(index);
    }

    /**
     * Maps a ratio to its image id and then to that id's position, so 1.3f gives 2 and
     * getRatioValue(2) returns 1.25f.
     */
    public static int getRatioPosition(float ratio){
        return mRatioImgId.indexOf(getRatioImgId(ratio));
    }

    /**
     * Stays 5 even while mFullRatioTv holds the extra label.
     */
    public static int getRatioCount() {
        return RATIO_COUNT;
    }
}
