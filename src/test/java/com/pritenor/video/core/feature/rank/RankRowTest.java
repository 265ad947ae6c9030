/*
 * Converts a feed JSON answer holding one ui_slide_list row into a FeedRowEntity with PFeedListV1.
 * It builds that row's view with UICoreFactory, lays it out 1080 px wide, and checks that the row
 * splits into a column at each tab_title item.
 */
package com.pritenor.video.core.feature.rank;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.core.feature.feed.PFeedListV1;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.ui.UIRecyclerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A rank row shows one column per "tab_title" card, each holding the cards after it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankRowTest {

    @Test
    public void titleCardsStartColumnsOfRankedItems() {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        UICoreFactory factory = new UICoreFactory();
        // Two tab_title items, each followed by its ranked items, should give two columns: Movies
        // with A and B, and Series with C.
        FeedRowEntity row = new PFeedListV1(factory).convert("{\"result\":1,\"card_list\":[{\"row_list\":[{\"row_type\":\"ui_slide_list\",\"item_list\":["
                + "{\"type\":\"tab_title\",\"title\":\"Movies\"},{\"title\":\"A\"},{\"title\":\"B\"},"
                + "{\"type\":\"tab_title\",\"title\":\"Series\"},{\"title\":\"C\"}]}]}]}").getList().get(0);
        UIRecyclerBase card = factory.getUIRecyclerView(app, row.getLayoutType(), new FrameLayout(app));
        card.onUIRefresh("ACTION_SET_VALUE", 0, row);
        // Measures with an exact width and an unbounded height, then lays out, so the nested
        // RecyclerViews create the children read by getChildAt below.
        card.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        card.itemView.layout(0, 0, 1080, card.itemView.getMeasuredHeight());

        RecyclerView columns = (RecyclerView) card.itemView.findViewById(R.id.recyclerview);
        assertEquals(2, columns.getAdapter().getItemCount());
        // Expected index for each item: 0 for a title, then 1, 2 and so on within its column.
        // Titles get layout type 501 and ranked items 502.
        int[] index = {0, 1, 2, 0, 1};
        for (int i = 0; i < index.length; i++) {
            TinyCardEntity item = row.getList().get(i);
            assertEquals(index[i], item.getIndex());
            assertEquals(index[i] == 0 ? 501 : 502, item.getLayoutType());
        }
        RecyclerView first = (RecyclerView) columns.getChildAt(0);
        // The first column's adapter holds its title card plus A and B, three in all.
        assertEquals(3, first.getAdapter().getItemCount());
    }
}
