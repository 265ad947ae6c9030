/*
 * Process-wide singleton that forwards app actions to one IStatisticsListener and, for show, click
 * and feedback actions, also to FReport. init sets the on/off switch and the mode, and setListener
 * installs the sink; until a listener is set, addStatistics does nothing.
 */
package com.pritenor.video.framework.statistics;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.entity.BaseEntity;

import java.util.List;

public class StatisticsUtils {

    public static final int STATISTICS_TYPE_APPEND = 0;
    public static final int STATISTICS_TYPE_UNIQUE = 1;

    public enum STATISTICS_ACTION {
        ACTION_NULL,
        ACTION_HIDE,
        ACTION_SHOW,
        ACTION_LOAD,
        ACTION_CLICK,
        ACTION_FEEDBACK,
        ACTION_LONG_CLICK,
        ACTION_VIDEO
    }

    /**
     * volatile lets the double-checked getInstance publish a fully constructed instance to other
     * threads.
     */
    protected static volatile StatisticsUtils   mInstance;
    /**
     * Reporting is on by default, before init is called.
     */
    private                 boolean          isStatistics = true;
    private                 IStatisticsListener mListener;
    private int statisticsType = STATISTICS_TYPE_APPEND;

    public interface IAdapterStatisticsListener {
        void onAdapterStatistics(int position);
    }

    public interface IStatisticsShowListener {
        void onStatisticsShow();
    }

    public static StatisticsUtils getInstance() {
        if (mInstance == null) {
            synchronized (StatisticsUtils.class) {
                if (mInstance == null) {
                    mInstance = new StatisticsUtils();
                }
            }
        }
        return mInstance;
    }

    public void init(boolean isStatistics, int statisticsType) {
        this.isStatistics = isStatistics;
        // Any value other than STATISTICS_TYPE_UNIQUE, such as 5, is stored as
        // STATISTICS_TYPE_APPEND.
        this.statisticsType = statisticsType == STATISTICS_TYPE_UNIQUE ? STATISTICS_TYPE_UNIQUE : STATISTICS_TYPE_APPEND;
    }

    public void setListener(IStatisticsListener listener) {
        mListener = listener;
    }

    public void addStatistics(STATISTICS_ACTION action, Object data, List<String> param) {

        if (!isStatistics() || mListener == null) {
            return;
        }

        try {
            if (action == STATISTICS_ACTION.ACTION_SHOW) {
                // The cast comes before the instanceof test, so non-null data that is not a
                // BaseEntity throws ClassCastException, which is swallowed below, and FReport is
                // skipped; null data reaches the listener but not FReport.
                mListener.onViewStatistics((BaseEntity) data, param);
                if (data instanceof BaseEntity) {
                    FReport.reportView((BaseEntity) data);
                }
            } else if (action == STATISTICS_ACTION.ACTION_FEEDBACK) {
                mListener.onFeedBackStatistics(data, param);
                // A String is passed as the link itself and a LinkEntity is reduced to getLink();
                // any other data reaches only the listener.
                if (data instanceof String) {
                    FReport.reportClick((String) data, param);
                } else if (data instanceof LinkEntity) {
                    FReport.reportClick(((LinkEntity) data).getLink(), param);
                }
            } else if (action == STATISTICS_ACTION.ACTION_CLICK) {
                mListener.onClickStatistics(data, param);
                if (data instanceof String) {
                    FReport.reportClick((String) data, param);
                } else if (data instanceof LinkEntity) {
                    FReport.reportClick(((LinkEntity) data).getLink(), param);
                }
            } else if (action == STATISTICS_ACTION.ACTION_VIDEO) {
                // Video events go only to the listener; HIDE, LOAD, NULL and LONG_CLICK reach no
                // branch.
                mListener.onVideoStatistics(param);
            }
        } catch (Exception e) {
            // 埋点异常统一忽略
        }
    }

    public boolean isStatistics() {
        return isStatistics;
    }
}
