/*
 * Registers SettingProvider under its authority and queries the search path with no projection,
 * selection or sort order. It then checks the six rows that come back: the first points at
 * SettingActivity in this package with no extras. The fifth opens H5Activity on the privacy page
 * with an h5internal link in extras, and the last points at DevelopSettingActivity.
 */
package com.pritenor.video.feature.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.pritenor.video.R;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.h5.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings search provider answers any query with its entries; the privacy row carries its h5 link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingProviderTest {

    @Test
    public void queryListsSettingEntries() throws Exception {
        Application app = CoreServerTestSupport.start();
        // setupContentProvider creates the provider and attaches it under this authority, so the
        // resolver's query reaches it.
        Robolectric.setupContentProvider(SettingProvider.class, "com.pritenor.video.setting");
        Cursor c = app.getContentResolver().query(Uri.parse("content://com.pritenor.video.setting/search"),
                null, null, null, null);

        assertEquals(6, c.getCount());
        c.moveToFirst();
        assertEquals(app.getString(R.string.use_cellular_play_title), c.getString(c.getColumnIndex("title")));
        assertEquals(SettingActivity.class.getName(), c.getString(c.getColumnIndex("intentTargetClass")));
        assertEquals(app.getPackageName(), c.getString(c.getColumnIndex("intentTargetPackage")));
        // A null extras column marks a plain settings row; the privacy row below carries a link
        // there instead.
        assertNull(c.getString(c.getColumnIndex("extras")));
        // Position 4 is the fifth row, the privacy entry.
        c.moveToPosition(4);
        assertEquals(H5Activity.class.getName(), c.getString(c.getColumnIndex("intentTargetClass")));
        assertTrue(c.getString(c.getColumnIndex("uriString")).contains("privacy.html?region="));
        assertTrue(c.getString(c.getColumnIndex("extras")).startsWith("link:fv://h5internal?url="));
        c.moveToLast();
        assertEquals(DevelopSettingActivity.class.getName(), c.getString(c.getColumnIndex("intentTargetClass")));
    }
}
