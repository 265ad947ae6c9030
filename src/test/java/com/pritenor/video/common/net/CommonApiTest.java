/*
 * Checks CommonApi against a local stub server. Each test first sets up the framework and
 * singletons, starts the server and stores its host:port as the base_url setting, so CommonApi
 * builds its URLs from that setting. The enqueue helper turns Retrofit's asynchronous HttpCallback
 * into a blocking result by polling while it drains the main looper. The three tests cover a
 * parsed body, a result code from the server and an HTTP 404.
 */
package com.pritenor.video.common.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pritenor.stubserver.StubServer;
import com.pritenor.video.common.account.entity.LoginInfo;
import com.pritenor.video.common.data.VideoDataORM;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.framework.FrameworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Response;

/**
 * CommonApi requests go to the server the base_url setting names, and HttpCallback reports what
 * came back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonApiTest {
    private String mHost;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkConfig.getInstance().initBase(app, 0, "video", false, null, false);
        SingletonManager.init(app);
        // start returns the server's address as host:port, the form the first test rebuilds from
        // the request URL.
        mHost = StubServer.start();
        VideoDataORM.addSetting(app, VideoDataORM.base_url, mHost);
    }

    /** Runs the call through an HttpCallback; returns the body on success or the failure. */
    private static <T> Object enqueue(Call<T> call) throws InterruptedException {
        // Null here means no answer yet, so a success whose body is null cannot be told apart from
        // a timeout.
        final AtomicReference<Object> result = new AtomicReference<>();
        call.enqueue(new HttpCallback<T>() {
            @Override
            protected void onFail(Call<T> call, HttpException exception) {
                result.set(exception);
            }

            @Override
            protected void onSuccess(Call<T> call, Response<T> response) {
                result.set(response.body());
            }
        });
        // Waits at most 500 × 10 ms, about 5 seconds. Each pass idles the main looper so callbacks
        // posted to it can run. On timeout the helper returns null.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void loginReachesBaseUrlServerAndParsesBody() throws Exception {
        Call<LoginInfo> call = CommonApi.get().login("tok", "");
        LoginInfo info = (LoginInfo) enqueue(call);
        // Host and port are taken from the URL that was actually sent; matching the stub's address
        // shows that base_url was used.
        assertEquals(mHost, call.request().url().host() + ":" + call.request().url().port());
        assertEquals(1, info.getResult());
        assertEquals("guest", info.userInfo.uid); // a login that names no account
    }

    @Test
    public void failedResultBecomesErrorType() throws Exception {
        // The answer is a result error, not an HTTP error, so HttpCallback reports the server's
        // own code, 2002, as the error type along with its message.
        HttpException e = (HttpException) enqueue(CommonApi.get().getVipAssets("tok", "p1"));
        assertEquals(2002, e.getErrorType());
        assertEquals("no assets", e.getErrorMsg());
    }

    @Test
    public void httpNotFoundIsClientError() throws Exception {
        // getRequest takes a full URL. The path "nowhere" is unknown to the stub, so it answers
        // 404, which HttpCallback classes as ERROR_CLIENT.
        HttpException e = (HttpException) enqueue(CommonApi.get().getRequest(NetConfig.getServerUrl() + "nowhere"));
        assertEquals(HttpException.ERROR_CLIENT, e.getErrorType());
    }
}
