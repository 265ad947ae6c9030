/*
 * Supplies six fixed setting entries of this app to a settings search, through a read-only content
 * provider. Each query calls prepareData, which builds RawData items from string resources. query
 * then copies each item into one row of a MatrixCursor whose columns are the SearchContract set.
 * The privacy entry also carries a URI and extras taken from a link entity that getPrivacyEntity
 * builds from the current locale and region. The entries are rebuilt on every query and no state
 * is kept between calls. insert, update, delete and getType do nothing.
 */
package com.pritenor.video.feature.mine.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritenor.video.R;
import com.pritenor.video.VEntitys;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CCodes;
import com.pritenor.video.feature.h5.H5Activity;
import com.pritenor.video.miui.os.BuildV9;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // No setup happens here; every value is read through getContext() later, at query time.
        return false;
    }

    /**
     * RawData holds one search row. The constructor takes keywords third, ahead of package and
     * class, which differs from the field order. uriString and extras are left null unless
     * assigned afterwards, and only the privacy entry assigns them.
     */
    class RawData {
        String title;
        String subTitle;
        String intentTargetPackage;
        String intentTargetClass;
        String keyWords;
        String uriString;
        String extras;

        public RawData(String title, String subTitle, String keywords, String intentTargetPackage, String intentTargetClass) {
            this.title = title;
            this.subTitle = subTitle;
            this.intentTargetPackage = intentTargetPackage;
            this.intentTargetClass = intentTargetClass;
            this.keyWords = keywords;
        }
    }

    /**
     * Each of the six entries uses the same string as both title and keywords, and
     * settings_system_apps as its summary. Four entries open SettingActivity, the privacy entry
     * opens H5Activity and the development entry opens DevelopSettingActivity. The list order here
     * becomes the cursor's row order.
     */
    public List<RawData> prepareData() {
        List<RawData> datas = new ArrayList<RawData>();
        RawData rd1 = new RawData(getContext().getResources().getString(R.string.use_cellular_play_title),
                getContext().getResources().getString(R.string.settings_system_apps),
                getContext().getResources().getString(R.string.use_cellular_play_title),
                getContext().getPackageName(), SettingActivity.class.getName());

        RawData rd2 = new RawData(getContext().getResources().getString(R.string.offline_setting_mobile_net_limit_title),
                getContext().getResources().getString(R.string.settings_system_apps),
                getContext().getResources().getString(R.string.offline_setting_mobile_net_limit_title),
                getContext().getPackageName(), SettingActivity.class.getName());

        RawData rd3 = new RawData(getContext().getResources().getString(R.string.message_setting),
                getContext().getResources().getString(R.string.settings_system_apps),
                getContext().getResources().getString(R.string.message_setting),
                getContext().getPackageName(), SettingActivity.class.getName());

        RawData rd4 = new RawData(getContext().getResources().getString(R.string.clear_cache),
                getContext().getResources().getString(R.string.settings_system_apps),
                getContext().getResources().getString(R.string.clear_cache),
                getContext().getPackageName(), SettingActivity.class.getName());

        RawData rd5 = new RawData(getContext().getResources().getString(R.string.privacy),
                getContext().getResources().getString(R.string.settings_system_apps),
                getContext().getResources().getString(R.string.privacy),
                getContext().getPackageName(), H5Activity.class.getName());

        LinkEntity entity = getPrivacyEntity();
        // The privacy row's URI is the entity's "url" parameter, and its extras are "link:"
        // followed by the entity's full link.
        rd5.uriString = entity.getParams("url");
        rd5.extras = "link:" + entity.getLink();

        RawData rd6 = new RawData(getContext().getResources().getString(R.string.development_setting),
                getContext().getResources().getString(R.string.settings_system_apps),
                getContext().getResources().getString(R.string.development_setting),
                getContext().getPackageName(), DevelopSettingActivity.class.getName());

        datas.add(rd1);
        datas.add(rd2);
        datas.add(rd3);
        datas.add(rd4);
        datas.add(rd5);
        datas.add(rd6);

        return datas;
    }

    private LinkEntity getPrivacyEntity() {
        // Locale.toString gives forms such as "en_US". For example, region "IN" with locale en_US
        // produces the query "region=IN&lang=en_US". That whole query is percent-encoded, so "?",
        // "=" and "&" become %3F, %3D and %26, and the query stays inside the single url parameter
        // of the outer scheme link.
        String language = Locale.getDefault().toString();
        String region = BuildV9.getRegion();
        String url = null;
        try {
            url = CCodes.SCHEME_FV + "://h5internal?url=" + URLEncoder.encode("http://www.vendor.example/res/doc/privacy.html?region="
                    + region + "&lang=" + language, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run. If it did run, url would stay null when passed to getLinkEntity.
            e.printStackTrace();
        }
        return VEntitys.getLinkEntity(url);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The cursor gets all eleven contract columns. RowBuilder.add sets a value by column name,
        // so each of the six rows leaves unset columns, such as icon, action and summaryOff, as
        // null. The uri, projection, selection, arguments and sort order are ignored, so every
        // query returns the same full list.
        MatrixCursor searchCursor = new MatrixCursor(SearchContract.SEARCH_RESULT_COLUMNS);
        List<RawData> datas = prepareData();
        for (RawData rawData : datas) {
            MatrixCursor.RowBuilder rb = searchCursor.newRow();
            rb.add(SearchContract.SearchResultColumn.COLUMN_TITLE, rawData.title);
            rb.add(SearchContract.SearchResultColumn.COLUMN_SUMMARY_ON, rawData.subTitle);
            rb.add(SearchContract.SearchResultColumn.COLUMN_INTENT_TARGET_PACKAGE, rawData.intentTargetPackage);
            rb.add(SearchContract.SearchResultColumn.COLUMN_INTENT_TARGET_CLASS, rawData.intentTargetClass);
            rb.add(SearchContract.SearchResultColumn.COLUMN_KEYWORDS, rawData.keyWords);
            // These two columns are filled only when non-empty, which in practice means only on
            // the privacy row; other rows leave them null.
            if (!TextUtils.isEmpty(rawData.uriString)) {
                rb.add(SearchContract.SearchResultColumn.COLUMN_URI_STRING, rawData.uriString);
            }
            if (!TextUtils.isEmpty(rawData.extras)) {
                rb.add(SearchContract.SearchResultColumn.COLUMN_EXTRAS, rawData.extras);
            }
        }
        return searchCursor;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Nothing is stored, so no rows are ever deleted and the count is always 0.
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        // As with delete, nothing can be updated and the count is always 0.
        return 0;
    }

    /**
     * SearchContract holds the column names and the action string that the settings search uses to
     * read this provider's results.
     */
    static class SearchContract {

        public static final String SETTINGS_SEARCH_PROVIDER_INTERFACE = "miui.intent.action.SETTINGS_SEARCH_PROVIDER";

        /**
         * Database columns returned by the ContentProvider
         */
        public final class SearchResultColumn {

            /**
             * The private constructor stops instantiation, so SearchResultColumn serves only as a
             * holder of static column-name constants.
             */
            private SearchResultColumn() {
            }

            /**
             * The icon resource ID of the item.
             */
            public static final String COLUMN_ICON_RESID = "iconResId";

            /**
             * Text in the summary summaryOn state of the result item.
             */
            public static final String COLUMN_SUMMARY_ON = "summaryOn";

            /**
             * Text in the summary summaryOff state of the result item.
             */
            public static final String COLUMN_SUMMARY_OFF = "summaryOff";

            /**
             * Title text of the item on which this option will be shown.
             */
            public static final String COLUMN_TITLE = "title";

            /**
             * List of keywords to help match the result item.
             */
            public static final String COLUMN_KEYWORDS = "keywords";

            /**
             * The action to perform when the item is selected.
             */
            public static final String COLUMN_INTENT_ACTION = "intentAction";

            /**
             * The target package to perform the action on when it is selected.
             */
            public static final String COLUMN_INTENT_TARGET_PACKAGE = "intentTargetPackage";

            /**
             * The target class to perform the action on when it is selected.
             */
            public static final String COLUMN_INTENT_TARGET_CLASS = "intentTargetClass";

            /**
             * URI to pass to the action for the item when selected.
             */
            public static final String COLUMN_URI_STRING = "uriString";

            /**
             * Extra data to pass to the item when selected.
             */
            public static final String COLUMN_EXTRAS = "extras";

            /**
             * Other columns for extended use.
             */
            public static final String COLUMN_OTHER = "other";
        }

        // All the columns of search results available
        public static final String[] SEARCH_RESULT_COLUMNS = {
                SearchResultColumn.COLUMN_TITLE,
                SearchResultColumn.COLUMN_SUMMARY_ON,
                SearchResultColumn.COLUMN_SUMMARY_OFF,
                SearchResultColumn.COLUMN_KEYWORDS,
                SearchResultColumn.COLUMN_ICON_RESID,
                SearchResultColumn.COLUMN_INTENT_ACTION,
                SearchResultColumn.COLUMN_INTENT_TARGET_PACKAGE,
                SearchResultColumn.COLUMN_INTENT_TARGET_CLASS,
                SearchResultColumn.COLUMN_URI_STRING,
                SearchResultColumn.COLUMN_EXTRAS,
                SearchResultColumn.COLUMN_OTHER,
        };
    }
}
