package com.pritenor.video.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pritenor.video.shareutils.wxapi.WxEntity;
import com.pritenor.video.shareutils.wxapi.WxUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat hands its answers to the app's wxapi.WXEntryActivity. A sign-in answer goes on to
 * WxUtils, which calls the listener whose state it carries.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxUtils.getInstance().createWxApi(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            WxUtils.getInstance().onWxResponse(new WxEntity(String.valueOf(auth.errCode), auth.code, auth.state));
        }
    }
}
