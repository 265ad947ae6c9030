/*
 * Drives the shared TaskUtils singleton with actions whose background work blocks on a latch, to
 * show when a listener hears of the result. Each run passes 21 as input and the work doubles it.
 * The listener records "action:input:output" only in onTaskFinished, after asserting it runs on
 * the main looper, and "action:error" in onTaskError. Tests idle the Robolectric main looper so
 * posted results are delivered, then compare the recorded list.
 */
package com.pritenor.video.framework.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pritenor.video.framework.entity.FileEntity;
import com.pritenor.video.framework.impl.IBackgroundToDo;
import com.pritenor.video.framework.impl.ICancelListener;
import com.pritenor.video.framework.impl.IUIListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Background work by action: the result reaches the listener on the UI thread, a cancelled
 * action's result does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskUtilsTest {
    /**
     * Filled only by the listener's callbacks and read by the tests after idling the main looper;
     * an empty list means nothing was delivered.
     */
    private final List<String> mEvents = new ArrayList<>();

    private final ITaskListener mListener = new ITaskListener() {
        @Override
        public void onTaskBegin(String action, Object inEntity) {
        }

        @Override
        public void onTaskProgress(String action, int progress, Object outEntity) {
        }

        @Override
        public void onTaskFinished(String action, Object inEntity, Object outEntity) {
            // A result delivered off the main looper throws here before it is recorded, so the
            // expected list is not met.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            mEvents.add(action + ":" + inEntity + ":" + outEntity);
        }

        @Override
        public void onTaskError(String action, Object inEntity, int error) {
            mEvents.add(action + ":error");
        }
    };

    /** Runs the action; the work waits for release, then returns its input doubled. */
    private CountDownLatch run(String action, final CountDownLatch release) {
        final CountDownLatch done = new CountDownLatch(1);
        TaskUtils.getInstance().runDoInBackground(action, mListener, 21, new IBackgroundToDo() {
            @Override
            public Object runBackground(String key, Object in, ICancelListener cancel, IUIListener ui) {
                try {
                    // Holding the work until the test releases it lets a test cancel while the
                    // action is still running; the 5 s bound keeps a forgotten latch from hanging
                    // the worker.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // Counted down just before returning, so done proves the work reached its end, not
                // that a result was delivered.
                done.countDown();
                return (Integer) in * 2;
            }
        });
        return done;
    }

    @Test
    public void resultReachesTheListener() throws Exception {
        run("A", new CountDownLatch(0));
        // Polls up to 500 times, 10 ms apart, about 5 s in all, letting the worker finish on its
        // own thread and then draining the main looper for the posted result.
        for (int i = 0; i < 500 && mEvents.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 21 doubled gives 42, so exactly one finished event, with input 21 and output 42, is
        // expected.
        assertEquals("[A:21:42]", mEvents.toString());
    }

    @Test
    public void cancelledActionIsNotDelivered() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = run("B", release);
        // Cancelled while the work is still blocked, then released, so the work completes after
        // the cancel and its result must be dropped.
        TaskUtils.getInstance().cancelTask("B");
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The sleep gives the worker time to post anything after done counts down, so the idle
        // below would run it if it were posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[]", mEvents.toString());
    }

    @Test
    public void cancelAfterTheWorkEndedIsNotDelivered() throws Exception {
        assertTrue(run("C", new CountDownLatch(0)).await(5, TimeUnit.SECONDS));
        Thread.sleep(300);
        // Nothing has idled the main looper since the work ended, so the cancel comes before any
        // posted result could run; none may arrive after it.
        TaskUtils.getInstance().cancelTask("C");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[]", mEvents.toString());
    }

    @Test
    public void cancelLeavesTheDownloadOfALongerAction() throws Exception {
        File dir = Files.createTempDirectory("task").toFile();
        FileEntity file = new FileEntity("http://127.0.0.1/icon.png", dir.getPath(), "icon.png", "png", 0);
        assertTrue(new File(file.getFilePath()).createNewFile());
        TaskUtils.getInstance().runDownloadFileKeeping("KEY_DOWNLOAD_ICON", "icon.png", file, mListener, 21, null, 1);
        // Only the exact action KEY_DOWNLOAD is cancelled; KEY_DOWNLOAD_ICON, whose name merely
        // starts with it, must still finish.
        TaskUtils.getInstance().cancelTask("KEY_DOWNLOAD");
        for (int i = 0; i < 500 && mEvents.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The finished event carries the FileEntity itself as the result, compared through its
        // toString.
        assertEquals("[KEY_DOWNLOAD_ICON:21:" + file + "]", mEvents.toString());
    }
}
