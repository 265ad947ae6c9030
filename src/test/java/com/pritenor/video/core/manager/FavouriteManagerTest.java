/*
 * Checks a favourite's round trip for a signed-in user on Wi-Fi. Saving a media through
 * FavouriteManager writes a local row keyed by the user's id and puts the id in the server's list,
 * and deleting by episode id removes it from both. Each step first polls the database with
 * waitFor, because the manager's work is not assumed finished when its call returns. Only then is
 * the server list fetched through CoreApi and checked.
 */
package com.pritenor.video.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.ConnectivityManager;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.data.DataBaseORM;
import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Favourites of a signed-in user go to the server's bookmarks and into local rows marked uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavouriteManagerTest {

    /**
     * Calls the server synchronously through execute(), so the list reflects what the server holds
     * at that moment rather than the local table.
     */
    private static List<FavouriteEntry> bookmarks() throws Exception {
        return CoreApi.get().getFavouriteList("long").execute().body().getData();
    }

    @Test
    public void aFavouriteIsSentToTheServerStoredAndRemovedFromBoth() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineTestSupport.signIn(app);
        FavouriteManager manager = FavouriteManager.getInstance(app);
        DataBaseORM db = DataBaseORM.getInstance(app);
        String user = UserManager.getInstance().getUserIdOrDeviceIdMd5(app);
        // Pins the identity that keys every local query below; the rows are saved and looked up
        // under "u1".
        assertEquals("u1", user);

        MediaData.Media media = new MediaData.Media();
        media.id = "mv1";
        media.title = "First";
        manager.saveFavourite(media);
        OfflineTestSupport.waitFor(() -> db.queryFavouriteByEid(user, "mv1") != null);
        // An uploaded value of 1 marks the row as sent, not only stored locally; the next line
        // confirms the server's first bookmark has the same id.
        assertEquals(1, db.queryFavouriteByEid(user, "mv1").getUploaded());
        assertEquals("mv1", bookmarks().get(0).getEid());

        manager.deleteFavouriteByEid("mv1");
        OfflineTestSupport.waitFor(() -> db.queryFavouriteByEid(user, "mv1") == null);
        assertNull(db.queryFavouriteByEid(user, "mv1"));
        // Zero bookmarks after the delete shows the removal reached the server too, not only the
        // local table.
        assertEquals(0, bookmarks().size());
    }
}
