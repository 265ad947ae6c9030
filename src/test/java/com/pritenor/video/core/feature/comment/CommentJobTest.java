/*
 * Tests posting comments and replies. The app is started on Wi-Fi with a signed-in user, and a
 * comment is sent for target mv1 through UICommentEditor. The results are read back with the
 * synchronous CoreApi helpers comments() and replies(). The test then opens CommentDetailActivity
 * for that comment and sends a reply; a first send with no text must post nothing. Finally it
 * binds the reply's row by hand to check its time label and to like it.
 */
package com.pritenor.video.core.feature.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment.entity.Comment;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.core.ui.UIRecyclerView;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The editor sends a comment; the comment's page lists its replies, sends a reply (shown as just posted) and a like; an empty text is not sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentJobTest {

    private static List<Comment> comments() throws Exception {
        // execute() runs the Retrofit call on the test thread. This reads page 1 of the comments
        // for mv1.
        return CoreApi.get().getCommentList("mv1", 1).execute().body().data.commentList;
    }

    private static List<Comment> replies(Comment parent) throws Exception {
        // Replies are fetched by the parent's vid and id, page 1.
        return CoreApi.get().getSubCommentList(parent.vid, parent.id, 1).execute().body().data.commentList;
    }

    @Test
    public void aCommentIsSentRepliedToAndLiked() throws Exception {
        Application app = OfflineTestSupport.start(ConnectivityManager.TYPE_WIFI);
        OfflineTestSupport.signIn(app);
        UICommentEditor editor = new UICommentEditor(Robolectric.buildActivity(Activity.class).setup().get());
        editor.setTarget("mv1");
        ((EditText) editor.findViewById(R.id.v_editor)).setText("Great film");
        editor.findViewById(R.id.v_send).performClick();
        // Sending is asynchronous, so the test polls the server until the comment appears.
        OfflineTestSupport.waitFor(() -> !comments().isEmpty());
        Comment parent = comments().get(0);
        assertEquals("Great film", parent.content);

        CommentDetailActivity activity = Robolectric.buildActivity(CommentDetailActivity.class,
                CommentDetailActivity.createIntent(app, parent)).setup().get();
        // Opens the reply editor. The next send, with no text, must not post; the count of one
        // reply checked below proves it.
        activity.findViewById(R.id.v_edit_comment).performClick();
        activity.findViewById(R.id.v_send).performClick();
        ((EditText) activity.findViewById(R.id.v_editor)).setText("Agreed");
        activity.findViewById(R.id.v_send).performClick();
        OfflineTestSupport.waitFor(() -> !replies(parent).isEmpty());
        assertEquals(1, replies(parent).size());
        assertEquals("Agreed", replies(parent).get(0).content);

        RecyclerView list = ((UIRecyclerView) activity.findViewById(R.id.v_sub_comment_list)).getRecyclerView();
        // the page shows the comment, a divider and a title above its replies
        OfflineTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 4);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Positions 0 to 2 hold the comment, the divider and the title, so position 3 is the
        // reply.
        RecyclerView.ViewHolder reply = adapter.createViewHolder(list, adapter.getItemViewType(3));
        // Binding fills the row with the reply's data and attaches its click listeners.
        adapter.bindViewHolder(reply, 3);
        // A reply posted moments ago shows the "moment ago" text, not a clock time.
        assertEquals(app.getString(R.string.moment_ago), ((TextView) reply.itemView.findViewById(R.id.v_time)).getText().toString());
        reply.itemView.findViewById(R.id.v_praise_num).performClick();
        // The like reaches the server asynchronously; the test waits until the reply reports
        // isPraised.
        OfflineTestSupport.waitFor(() -> replies(parent).get(0).isPraised);
        assertTrue(replies(parent).get(0).isPraised);
    }
}
