/*
 * Keeps the search-history row in the in-memory DataUtils store under one key, backed by a file in
 * the app's files directory. A read loads the file only when the store has nothing for that key; a
 * write replaces the stored value and saves it back.
 */
package com.pritenor.video.feature.search;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.framework.utils.DataUtils;

import java.io.File;

public class SearchHistoryData {
    private static final String EXT_DATA = ".dat";

    public static FeedRowEntity getSearchHistoryEntity() {
        Object obj = DataUtils.getInstance().getData("com.pritenor.video.KEY_SEARCH_HISTORY");
        // Nothing in memory, such as on the first read after start, so the file is loaded and the
        // lookup repeated.
        if (obj == null) {
            DataUtils.getInstance().loadData("com.pritenor.video.KEY_SEARCH_HISTORY", geSearchFile());
            obj = DataUtils.getInstance().getData("com.pritenor.video.KEY_SEARCH_HISTORY");
        }
        if (obj instanceof FeedRowEntity) {
            return (FeedRowEntity) obj;
        }
        // A missing file or a value of another type gives a fresh empty entity, so the result is
        // never null.
        return new FeedRowEntity();
    }

    public static void setSearchHistoryEntity(FeedRowEntity entity) {
        // The old entry and file are removed before the new one is added and saved; any exception
        // is printed and dropped, so callers get no sign of a failed save.
        try {
            DataUtils.getInstance().deleteData("com.pritenor.video.KEY_SEARCH_HISTORY", geSearchFile());
            DataUtils.getInstance().addData("com.pritenor.video.KEY_SEARCH_HISTORY", entity);
            DataUtils.getInstance().saveData("com.pritenor.video.KEY_SEARCH_HISTORY", geSearchFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String geSearchFile() {
        // The file name is the key string's hashCode plus ".dat", which stays the same across runs
        // because String.hashCode is defined by the language.
        return VApplication.getAppContext().getFilesDir() + File.separator + "com.pritenor.video.KEY_SEARCH_HISTORY".hashCode() + EXT_DATA;
    }
}
