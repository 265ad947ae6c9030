package com.pritenor.video.feature.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.ui.UIFilterRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The filter page: its filter rows come first, each starting at All, and a chosen value narrows the videos listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h1600dp")
public class FilterJobTest {

    /** The shown views of a type under view, in screen order. */
    private static <T extends View> List<T> shown(View view, Class<T> type, List<T> out) {
        // Pre-order walk: a view is added before its children, and children in index order, which
        // is what makes the result follow screen order.
        if (type.isInstance(view) && view.isShown()) {
            out.add(type.cast(view));
        }
        // As in the detail tests, the instanceof check in the loop condition stops the walk at
        // leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    private static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (TextView text : shown(root, TextView.class, new ArrayList<>())) {
            // Only v_title views count as video titles, so filter labels and other texts are left
            // out.
            if (text.getId() == R.id.v_title) {
                titles.add(text.getText().toString());
            }
        }
        return titles;
    }

    private static RadioButton value(View root, String name) {
        for (RadioButton button : shown(root, RadioButton.class, new ArrayList<>())) {
            // contentEquals compares the button's CharSequence text exactly, with no toString and
            // no partial match.
            if (name.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void choosingAFilterValueChangesTheList() throws Exception {
        CoreServerTestSupport.start();
        FilterActivity screen = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("link", "fv://Filter?url=filter/movie")).setup().get();
        View root = screen.getWindow().getDecorView();
        // Waits until both the filter values and all four titles have arrived from the server.
        CoreServerTestSupport.waitFor(() -> value(root, "drama") != null && titles(root).size() == 4);

        int allChosen = 0;
        for (RadioButton button : shown(root, RadioButton.class, new ArrayList<>())) {
            // Counts checked "All" buttons across every shown row; a checked value other than All
            // would lower the count.
            allChosen += "All".contentEquals(button.getText()) && button.isChecked() ? 1 : 0;
        }
        assertEquals(3, allChosen); // genre, area and year each start at All, which filters nothing
        assertEquals("[River Run, Quiet Harbour, Star Lantern, Paper Tigers]", titles(root).toString());

        value(root, "drama").performClick();
        // the page asks the server half a second after the last tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The narrowed list arrives from the server, so its size is polled before the titles are
        // compared.
        CoreServerTestSupport.waitFor(() -> titles(root).size() == 1);
        assertEquals("[Quiet Harbour]", titles(root).toString());
    }

    /**
     * Builds a row with one value; the list is copied into an ArrayList so the row holds a
     * modifiable list.
     */
    private static FeedRowEntity row(String value, boolean checked) {
        TinyCardEntity entity = new TinyCardEntity();
        entity.setTitle(value);
        entity.setChecked(checked);
        FeedRowEntity row = new FeedRowEntity();
        row.setList(new ArrayList<>(Collections.singletonList(entity)));
        return row;
    }

    @Test
    public void aRowShownWithAnotherFilterLeavesTheFirstChoiceAlone() {
        Context context = RuntimeEnvironment.getApplication();
        // The row is built directly with a FrameLayout parent, outside any page.
        UIFilterRow ui = new UIFilterRow(context, new FrameLayout(context), 0);
        FeedRowEntity genre = row("drama", true);
        // Position 0 shows the genre row with "drama" already checked; the same row object is then
        // given the year row.
        ui.onUIRefresh("ACTION_SET_VALUE", 0, genre);
        // the row is reused for the year filter, where nothing is chosen yet, and 2020 is tapped
        ui.onUIRefresh("ACTION_SET_VALUE", 1, row("2020", false));
        ((RadioButton) ((ViewGroup) ui.itemView.findViewById(R.id.v_group)).getChildAt(0)).performClick();

        // The genre entity must still be checked: the tap on 2020 may change only the entity of
        // the row now shown.
        assertTrue(genre.getList().get(0).isChecked());
    }
}
