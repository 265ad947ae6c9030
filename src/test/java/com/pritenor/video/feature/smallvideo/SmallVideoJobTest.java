/*
 * Tests the small-video data and network layer against the test server; sign-in is the only part
 * that needs a host activity. The data classes report to a CoreServerTestSupport.Listener, and
 * each test polls the actions it has recorded. The comment model and presenter report to a proxy
 * callback that records into mCalls, and await removes each call it returns, so the same name can
 * be awaited again. Failure paths replace the static sApi field of SmallVideoApi with a failing
 * API and put the saved one back in a finally block, so later tests use the normal API. fetch
 * reads a video's current state straight from the API.
 */
package com.pritenor.video.feature.smallvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.core.feature.comment1.entity.CommentListEntity;
import com.pritenor.video.core.feature.comment1.interfaces.ICommentNetworkCallback;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.feature.smallvideo.data.AuthorPageData;
import com.pritenor.video.feature.smallvideo.data.FollowListData;
import com.pritenor.video.feature.smallvideo.data.OAuthData;
import com.pritenor.video.feature.smallvideo.data.SmallVideoData;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoListEntity;
import com.pritenor.video.feature.smallvideo.network.SmallVideoApi;
import com.pritenor.video.feature.smallvideo.network.SmallVideoCommentNetworkModel;
import com.pritenor.video.feature.smallvideo.network.SmallVideoResponseEntity;
import com.pritenor.video.feature.smallvideo.presenter.SmallVideoCommentPresenter;
import com.pritenor.video.framework.entity.BaseEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The small-video jobs against the stand-in server: the swipe list, likes, comments, the author
 * page data and the sign-in path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmallVideoJobTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The server support is started again before each test.
        mApp = CoreServerTestSupport.start();
    }

    /**
     * Runs the request synchronously on the calling thread and returns the first video of the
     * answer; a null body or an empty list would throw here.
     */
    private static SmallVideoEntity fetch(String videoId) throws Exception {
        SmallVideoResponseEntity<SmallVideoListEntity> body = SmallVideoApi.get().getVideoInfo(videoId).execute().body();
        return body.getData().getVideoList().get(0);
    }

    @Test
    public void swipeListLoadsServerVideosWithNoAdItem() throws Exception {
        CoreServerTestSupport.Listener listener = new CoreServerTestSupport.Listener();
        SmallVideoData data = new SmallVideoData(mApp, listener, new Intent());
        // The listener gets an action once the list request has been handled.
        data.runGetVideoList(SmallVideoData.REQUEST_UPDATE_VIDEO_LIST);
        CoreServerTestSupport.waitFor(() -> !listener.actions.isEmpty());

        List<BaseEntity> list = data.getVideoList();
        // The first action reported is the core list key.
        assertEquals("com.pritenor.videoplayer.KEY_CORE_LIST", listener.actions.get(0));
        // Four videos with no extra entry for ads; each must be of the small-video type and have a
        // positive group id, an author id and at least one cover image.
        assertEquals(4, list.size());
        for (BaseEntity item : list) {
            SmallVideoEntity video = (SmallVideoEntity) item;
            assertTrue(video.isSmallVideoType());
            assertTrue(video.getGroupID() > 0);
            assertNotNull(video.getUserInfo().getUserId());
            assertFalse(video.getCoverImageList().isEmpty());
        }
    }

    @Test
    public void likeAndUnlikeChangeTheCountOnTheServer() throws Exception {
        // The like count is read from the server first, so the test compares against that value,
        // not a fixed number.
        SmallVideoEntity video = fetch("sv2");
        // execute runs synchronously, so the like is stored on the server before fetch reads the
        // video again.
        SmallVideoApi.get().action(video.getGroupIDStr(), SmallVideoApi.Api.ACTION_DIGG).execute();
        SmallVideoEntity liked = fetch("sv2");
        // One like adds exactly one, so 5 would become 6, and marks the video as liked.
        assertEquals(video.getDiggCount() + 1, liked.getDiggCount());
        assertTrue(liked.isLike());

        SmallVideoApi.get().action(video.getGroupIDStr(), SmallVideoApi.Api.ACTION_UNDIGG).execute();
        // Unliking returns the count to its starting value.
        assertEquals(video.getDiggCount(), fetch("sv2").getDiggCount());
    }

    /** Records each callback of the comment model by name with its arguments. */
    private final Map<String, Object[]> mCalls = new ConcurrentHashMap<>();

    /** The model holds its callback weakly, so the test keeps it. */
    private final ICommentNetworkCallback mCallback = (ICommentNetworkCallback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{ICommentNetworkCallback.class}, (proxy, method, args) -> {
                // args is stored as given and can be null for a method with no arguments; a
                // repeated name overwrites the earlier call.
                mCalls.put(method.getName(), args);
                return null;
            });

    /**
     * Makes a new model for a group id, wired to the shared recorder, so a second model for the
     * same group reads the same comments from the server.
     */
    private SmallVideoCommentNetworkModel commentModel(long groupId) {
        SmallVideoCommentNetworkModel model = new SmallVideoCommentNetworkModel();
        model.setGroupId(groupId);
        model.setCommentNetworkCallback(mCallback);
        return model;
    }

    /**
     * Polls until the named callback has arrived, then removes and returns its arguments, so a
     * later await on the same name waits for a new call.
     */
    private Object[] await(String callback) throws Exception {
        CoreServerTestSupport.waitFor(() -> mCalls.containsKey(callback));
        return mCalls.remove(callback);
    }

    @Test
    public void commentsSendReplyLikeDeleteAndRefuseEmptyText() throws Exception {
        SmallVideoCommentNetworkModel model = commentModel(1003);
        CommentEntity comment = new CommentEntity();
        comment.content = "nice view";
        comment.userName = "me"; // the presenter sets the author; a reply quotes it
        // A null parent makes this a top-level comment, and the model fills in the id the server
        // assigns.
        model.sendComment(comment, null);
        await("sendCommentCompleted");
        assertNotNull(comment.id);

        CommentEntity reply = new CommentEntity();
        reply.content = "thanks";
        // Passing the first comment as the parent makes this a reply to it.
        model.sendComment(reply, comment);
        await("sendCommentCompleted");

        model.getCommentList();
        CommentListEntity page = (CommentListEntity) await("getCommentListCompleted")[0];
        // Only the top-level comment is listed; the reply appears as its sub count of one.
        assertEquals(1, page.commentList.size());
        assertEquals(comment.id, page.commentList.get(0).id);
        assertEquals(1, page.commentList.get(0).subNum);

        model.like(true, comment);
        // The like callback must deliver arguments.
        assertNotNull(await("likeCompleted"));

        model.deleteComment(comment);
        await("deleteCommentCompleted");
        // A new model for the same group reads the list again after the delete.
        SmallVideoCommentNetworkModel reload = commentModel(1003);
        reload.getCommentList();
        assertTrue(((CommentListEntity) await("getCommentListCompleted")[0]).commentList.isEmpty());

        CommentEntity empty = new CommentEntity();
        // Text that is only a space counts as empty: the model reports failure with the same
        // entity.
        empty.content = " ";
        model.sendComment(empty, null);
        assertEquals(empty, await("sendCommentFailed")[0]);
    }

    @Test
    public void authorPageLoadsAuthorAndTheirVideos() throws Exception {
        CoreServerTestSupport.Listener listener = new CoreServerTestSupport.Listener();
        AuthorPageData data = new AuthorPageData(mApp, listener, new Intent());
        // Author info and then the author's videos are requested, and each is waited for by its
        // own action.
        data.getAuthorInfo("au1");
        CoreServerTestSupport.waitFor(() -> listener.actions.contains("get_user_info"));
        data.getAuthorVideoList("au1", false);
        CoreServerTestSupport.waitFor(() -> listener.actions.contains("com.pritenor.videoplayer.KEY_CORE_LIST"));

        List<BaseEntity> list = data.getList();
        // The list starts with the author's UserInfo, and the author's videos follow it.
        assertEquals("Trail Cam", ((SmallVideoEntity.UserInfo) list.get(0)).getName());
        assertTrue(list.size() > 1);
        assertEquals("au1", ((SmallVideoEntity) list.get(1)).getUserInfo().getUserId());
    }

    @Test
    public void recommendListErrorStatusIsReportedAsFailure() throws Exception {
        // Every request through this client gets a 500 answer with an empty JSON body, without
        // reaching the network.
        OkHttpClient failing = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(500).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build()).build();
        // The current API is saved first so the finally block can restore it.
        Object api = ReflectionHelpers.getStaticField(SmallVideoApi.class, "sApi");
        ReflectionHelpers.setStaticField(SmallVideoApi.class, "sApi",
                NetConfig.getRetrofitBuilder().client(failing).build().create(SmallVideoApi.Api.class));
        try {
            CoreServerTestSupport.Listener listener = new CoreServerTestSupport.Listener();
            // runRecommendList is asked for 10 entries.
            new FollowListData(mApp, listener, new Intent()).runRecommendList(10);
            CoreServerTestSupport.waitFor(() -> !listener.actions.isEmpty());
            // A 500 answer is reported as the recommend-list failure action.
            assertEquals(FollowListData.ACTION_GET_RECOMMEND_FOLLOW_LIST_FAILED, listener.actions.get(0));
        } finally {
            ReflectionHelpers.setStaticField(SmallVideoApi.class, "sApi", api);
        }
    }

    @Test
    public void repliesThatFailedToLoadLoadOnTheNextTap() throws Exception {
        SmallVideoCommentPresenter presenter = new SmallVideoCommentPresenter();
        presenter.setNetworkModel(commentModel(1003));
        // A copy-on-write list is used because the test reads it while requests are in progress.
        List<String> actions = new java.util.concurrent.CopyOnWriteArrayList<>();
        presenter.setUIListener((action, what, obj) -> actions.add(action));
        CommentEntity comment = new CommentEntity();
        comment.id = "c1";
        Object api = ReflectionHelpers.getStaticField(SmallVideoApi.class, "sApi");
        // The base URL points at port 1 on localhost, where the request cannot connect, so the
        // sub-comment request fails.
        ReflectionHelpers.setStaticField(SmallVideoApi.class, "sApi", NetConfig.getRetrofitBuilder()
                .baseUrl("http://127.0.0.1:1/").build().create(SmallVideoApi.Api.class)); // no network
        try {
            // Asks for page 1 of the replies to comment c1.
            presenter.getSubCommentList(1, comment);
            CoreServerTestSupport.waitFor(() -> actions.contains("action_get_sub_comment_list_failed"));
        } finally {
            ReflectionHelpers.setStaticField(SmallVideoApi.class, "sApi", api);
        }
        // With the normal API back, the same request on the same presenter must succeed, so an
        // earlier failure does not block later loads.
        presenter.getSubCommentList(1, comment);
        CoreServerTestSupport.waitFor(() -> actions.contains("action_get_sub_comment_list"));
        assertTrue(actions.contains("action_get_sub_comment_list"));
    }

    @Test
    public void signInThroughTheStandInEndsNotSignedIn() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        AtomicBoolean signedIn = new AtomicBoolean(true);
        // held here: OAuthData keeps its callback only weakly
        OAuthData.LoginCallback callback = (ok, entity) -> {
            signedIn.set(ok);
            answered.set(true);
        };
        // Robolectric.setupActivity supplies a host activity for the sign-in flow.
        new OAuthData().login(Robolectric.setupActivity(android.app.Activity.class), callback);
        // The wait ends once the callback has run.
        CoreServerTestSupport.waitFor(() -> answered.get() || callback == null);
        // the cancelled authorization is answered as a failed sign-in
        assertTrue(answered.get());
        // The callback received ok as false, and getOuid then returns an empty string, so no user
        // id was kept.
        assertFalse(signedIn.get());
        assertEquals("", SmallVideoCommentPresenter.getOuid());
    }
}
