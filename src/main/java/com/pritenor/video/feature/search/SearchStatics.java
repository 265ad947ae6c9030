/*
 * Reports search-history analytics events. Each static report method creates one BaseStatistics
 * subclass and calls reportEvent. That subclass's getEntity supplies the event key and the
 * parameters as strings. The int parameters are turned into text by concatenation.
 */
package com.pritenor.video.feature.search;

import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.StatisticsEntity;

public class SearchStatics {

    static public void reportHistoryShow(String query, int pos) {
        new SearchHistoryShow(query, pos).reportEvent();
    }
    static public void reportHistoryClick(String query, int pos) {
        new SearchHistoryClick(query, pos).reportEvent();
    }

    /**
     * Values for reportHistoryDel's delType: one entry deleted versus the whole history cleared.
     * They are sent as "1" and "2".
     */
    static public final int DEL_TYPE_ONE = 1;
    static public final int DEL_TYPE_ALL = 2;
    static public void reportHistoryDel(int delType) {
        new SearchHistoryDel(delType).reportEvent();
    }

    static public class SearchHistoryShow extends BaseStatistics {
        private final String EVENT_NAME = "search_history_content_show";
        private String content;
        private int position;

        public SearchHistoryShow(String content, int position) {
            this.content = content;
            this.position = position;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // The position is stringified by concatenation, so position 3 is sent as "3"; content
            // is appended as given.
            return new StatisticsEntity().setEventKey(EVENT_NAME)
                    .append("content", content)
                    .append("position", "" + position);
        }
    }

    static public class SearchHistoryClick extends BaseStatistics {
        private final String EVENT_NAME = "search_history_content_click";
        private String content;
        private int position;

        public SearchHistoryClick(String content, int position) {
            this.content = content;
            this.position = position;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_NAME)
                    .append("content", content)
                    .append("position", "" + position);
        }
    }

    static public class SearchHistoryDel extends BaseStatistics {
        private final String EVENT_NAME = "clean_search_history";
        private int type;

        public SearchHistoryDel(int delType) {
            this.type = delType;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // The delete type is sent as text, for example DEL_TYPE_ALL becomes "2".
            return new StatisticsEntity().setEventKey(EVENT_NAME)
                    .append("type", "" + type);
        }
    }
}
