/*
 * Covers two parts of statistics delivery. The first test swaps the shared OkHttpClient for one
 * whose interceptor records each URL and answers 204 itself, and registers three loggers on
 * StatisticsUtils2. It reports two events before startStatistics and one after, then expects
 * exactly one outgoing request carrying the first queued event's JSON fields as query parameters.
 * The second test builds a LogCache with two send listeners on its own HandlerThread, caches one
 * entry and lets interval scanning run until the listener that hands its entries back has been
 * offered them twice.
 */
package com.pritenor.video.core.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.HandlerThread;

import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.common.slog.cache.LogCache;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.statistics.StatisticsUtils2;
import com.pritenor.video.offline.OfflineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Events reported before statistics start are queued, then handed to the loggers as the app
 * registers them; the tracker request is answered on this machine, nothing leaves it. Cached log
 * entries a logger could not send are offered to it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatisticsLoggerTest {

    /**
     * Builds an event whose only content is one link in its target addition list; no event key is
     * set.
     */
    private static StatisticsEntity event(String link) {
        return new StatisticsEntity().setTargetAddition(Arrays.asList(link));
    }

    @Test
    public void queuedEventsReachTheTrackerLoggerOnlyForItsHost() throws Exception {
        CoreServerTestSupport.start();
        List<String> requested = new CopyOnWriteArrayList<>();
        // The interceptor never calls chain.proceed; it records the full URL and then answers
        // every request itself with an empty 204.
        OkHttpClient local = new OkHttpClient.Builder().addInterceptor(chain -> {
            requested.add(chain.request().url().toString());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
        }).build();
        // Replaces the holder's static INSTANCE so code that takes its client from
        // NetConfig.OkHttpClientHolder gets the recording client; this is done before any logger
        // is registered or statistics start.
        ReflectionHelpers.setStaticField(NetConfig.OkHttpClientHolder.class, "INSTANCE", local);

        StatisticsUtils2 statistics = StatisticsUtils2.getInstance()
                .addListener(new StatisticsParse())
                .registerClient(new MiDevLogger(6))
                .registerClient(new MiVideoLogger(7))
                .registerClient(new MiCloudEventLogger(12));
        // Before startStatistics, reportEventStatistics returns false and the event is held rather
        // than sent; the JSON payload is URL-encoded so it stays intact as the link's url
        // parameter.
        assertFalse(statistics.reportEventStatistics(event("fv://O2OTarget?url=" + Uri.encode("{\"ad\":\"a1\",\"n\":2}"))));
        assertFalse(statistics.reportEventStatistics(event("fv://LogRecom?url=" + Uri.encode("{\"ad\":\"a2\"}"))));
        statistics.startStatistics();
        // After startStatistics the call returns true; the final check of a single request means
        // neither this non-JSON event nor the LogRecom one adds a request.
        assertTrue(statistics.reportEventStatistics(event("fv://O2OTarget?url=not-json")));
        CoreServerTestSupport.waitFor(() -> !requested.isEmpty());
        // The fixed sleep after the first request gives any further request time to arrive, so the
        // size check below can catch an extra one.
        Thread.sleep(300);

        assertEquals(1, requested.size());
        // The query holds ad=a1 and n=2 in the JSON's order, followed by more parameters after the
        // trailing &; the URL itself is the failure message.
        assertTrue(requested.get(0), requested.get(0).contains("?ad=a1&n=2&"));
    }

    @Test
    public void entriesOneLoggerCouldNotSendAreOfferedToItAgain() throws Exception {
        List<String> offered = new CopyOnWriteArrayList<>();
        // Handing back the same entries tells the cache none were sent, so they stay cached and
        // are offered again on a later scan; each offer is recorded as text.
        LogCache.OnSendListener failing = entries -> {
            offered.add(entries.toString());
            return entries;
        };
        // The second listener returns null; the assertions only look at what the first listener is
        // offered.
        LogCache.OnSendListener sending = entries -> null;
        HandlerThread thread = new HandlerThread("Report-test");
        LogCache cache = new LogCache.Builder(RuntimeEnvironment.getApplication().getFilesDir() + "/slog/test",
                thread, Arrays.asList(failing, sending)).lockFileLenght(1).scanIntervalMillis(1000).build();
        cache.cache("a");
        cache.startIntervalScan();
        OfflineTestSupport.waitFor(() -> offered.size() >= 2);
        // Quitting stops the handler thread's looper once two offers are seen, so scanning does
        // not go on after the test.
        thread.quit();

        assertTrue(offered.toString(), offered.size() >= 2);
        // The first two offers both hold only "a", so the second is the same unsent entry offered
        // again.
        assertEquals("[[a], [a]]", offered.subList(0, 2).toString());
    }
}
