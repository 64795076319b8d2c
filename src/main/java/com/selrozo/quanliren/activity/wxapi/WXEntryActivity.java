/*
 * Receives WeChat SDK callbacks and forwards a successful sign-in code. onCreate hands the
 * launching intent to the API, which calls back onReq or onResp. A successful authorization
 * response is broadcast under LoginActivity.SUCCESS with a "code" extra, and each callback
 * finishes the screen.
 */
package com.selrozo.quanliren.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrozo.quanliren.activity.user.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen: a successful sign-in passes its code on to LoginActivity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent returns false when the intent is not an SDK callback; no callback will then
        // arrive to close the screen, so it finishes here.
        if (!api.handleIntent(getIntent(), this))
            finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response kinds and any error code other than ERR_OK send no broadcast and only
        // close the screen.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK)
            sendBroadcast(new Intent(LoginActivity.SUCCESS).putExtra("code", ((SendAuth.Resp) resp).code));
        finish();
    }
}
