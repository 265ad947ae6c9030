/*
 * Checks Presenter.updateList and filterSelectedVidList with no view attached, using plain
 * ActionRecord values wrapped in MineEntityWrapper.
 */
package com.pritenor.video.feature.mine.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.Pair;

import com.pritenor.video.feature.mine.base.MineEntityWrapper;
import com.pritenor.video.offline.OfflineDataModule.ActionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The offline lists follow the download records by vid, and deletion names the selected tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresenterTest {

    /**
     * Sets only vid and the two vendor fields; whether the vendor pair is set decides which key a
     * selected task is named by below.
     */
    private static ActionRecord record(String vid, String vendor, String vendorId) {
        ActionRecord r = new ActionRecord();
        r.vid = vid;
        r.vendor_name = vendor;
        r.vendor_download_id = vendorId;
        return r;
    }

    @Test
    public void listFollowsRecordsAndSelectionNamesTasks() {
        Presenter presenter = new Presenter();
        MineEntityWrapper a = new MineEntityWrapper(record("a", null, null));
        MineEntityWrapper b = new MineEntityWrapper(record("b", null, null));
        List<MineEntityWrapper> shown = new ArrayList<>(Arrays.asList(a, b));
        ActionRecord newA = record("a", null, null);

        List<MineEntityWrapper> result = presenter.updateList(shown,
                Arrays.asList(newA, record("c", null, null), record("d", "vendor", "42")), true);

        // b is gone, a keeps its wrapper with the new record, c and d go in front (d first)
        assertEquals(3, result.size());
        assertEquals("d", ((ActionRecord) result.get(0).getData()).vid);
        assertEquals("c", ((ActionRecord) result.get(1).getData()).vid);
        // assertSame checks identity: the existing wrapper object is reused, so anything held on
        // it stays, and only its data is replaced by the new record.
        assertSame(a, result.get(2));
        assertSame(newA, a.getData());

        result.get(0).setSelected(true);
        a.setSelected(true);
        // Selected wrappers are read in list order, d before a. A record with a vendor name and id
        // is named by the pair (vendor name, vendor id); one without is named by ("vid", its vid).
        List<Pair<String, String>> tasks = presenter.filterSelectedVidList(result);
        assertEquals(2, tasks.size());
        assertEquals("vendor", tasks.get(0).first);
        assertEquals("42", tasks.get(0).second);
        assertEquals("vid", tasks.get(1).first);
        assertEquals("a", tasks.get(1).second);
    }
}
