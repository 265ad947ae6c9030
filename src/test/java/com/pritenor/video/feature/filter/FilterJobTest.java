package com.pritenor.video.feature.filter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The filter page: its filter rows come first, and a changed choice changes the videos listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterJobTest {

    private static List<String> titles(FilterData data) {
        List<String> titles = new ArrayList<>();
        for (FeedRowEntity row : data.getFilterEntity().getList()) {
            if (row.getLayoutType() != 106 && row.getList() != null) {
                for (TinyCardEntity card : row.getList()) {
                    titles.add(card.getTitle());
                }
            }
        }
        return titles;
    }

    @Test
    public void choosingAFilterValueChangesTheList() throws Exception {
        Application app = CoreServerTestSupport.start();
        CoreServerTestSupport.Listener listener = new CoreServerTestSupport.Listener();
        FilterData data = new FilterData(app, listener, new Intent().putExtra("link", "fv://Filter?url=filter/movie"));
        data.runFilter();
        CoreServerTestSupport.waitFor(() -> listener.actions.size() == 1);

        List<FeedRowEntity> rows = data.getFilterEntity().getList();
        assertEquals(106, rows.get(0).getLayoutType());
        assertEquals(3, data.getFilterEntity().getKeyList().size());
        assertEquals(4, titles(data).size());

        data.getFilterKeyEntity().put("genre", "drama");
        data.getFilterKeyEntity().put("area", "uk");
        data.getFilterKeyEntity().put("year", "2019");
        data.runFilter();
        CoreServerTestSupport.waitFor(() -> listener.actions.size() == 2);

        assertEquals("[Quiet Harbour]", titles(data).toString());
    }
}
