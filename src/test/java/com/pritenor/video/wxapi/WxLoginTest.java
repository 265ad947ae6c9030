/*
 * Checks WeChat sign-in end to end under Robolectric. The account factory's WX login starts an
 * activity whose extras carry a SendAuth request. The test builds WeChat's reply from that request
 * and delivers it to WXEntryActivity, and the callback then receives the signed-in user's
 * nickname. The test server started by CoreServerTestSupport answers the code exchange. The
 * callback's list is the only state shared between the login call and the assertions.
 */
package com.pritenor.video.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.pritenor.video.common.account.AccountTypeContans;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.feed.CoreServerTestSupport;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** WeChat sign-in: the request goes out through the WeChat SDK, WeChat's answer comes back to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {

    @Test
    public void weChatsAnswerSignsTheUserInOnTheServer() throws Exception {
        Application app = CoreServerTestSupport.start();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers a package named com.tencent.mm with the shadow package manager so the device
        // appears to have WeChat installed.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both callback methods append to this one list: a success adds the nickname and a failure
        // adds its message, so the final assertion can tell which one ran.
        List<String> results = new ArrayList<>();
        AccountFactory.IAccountResultCallback callback = new AccountFactory.IAccountResultCallback() {
            @Override
            public void onLoginSuccess(int type, UserInfo userInfo) {
                results.add(userInfo.miNick);
            }

            @Override
            public void onFailed(int code, int type, String msg) {
                results.add(msg);
            }
        };
        // The outgoing request is an activity launch, which the shadow application records so the
        // next step can read it back.
        new AccountFactory().create(host, AccountTypeContans.Type.WX).login(host, callback);

        // Rebuilds the request from the started activity's extras; its scope is checked and its
        // state is copied into the reply.
        SendAuth.Req req = new SendAuth.Req(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode";
        // The reply echoes the request's state, which ties it to the request that was sent.
        resp.state = req.state;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // WeChat's answer, with the checksum the SDK checks it by
        String content = "weixin://sendresp";
        Intent fromWeChat = new Intent(app, WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // Only create() is driven, so creating WXEntryActivity with this intent must be enough to
        // hand the reply on to the login flow.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create();

        CoreServerTestSupport.waitFor(() -> !results.isEmpty());
        // A single entry equal to guest means exactly one callback ran and it was onLoginSuccess
        // with the server's nickname; a failure would put its message here instead.
        assertEquals("[guest]", results.toString());
        // The host activity passed to login must be finishing once sign-in has completed.
        assertTrue(host.isFinishing());
    }
}
