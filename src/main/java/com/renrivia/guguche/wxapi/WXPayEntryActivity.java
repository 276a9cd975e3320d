/*
 * Turns the WeChat SDK's payment result into an app broadcast: handleIntent reads the launching
 * intent and calls onResp, which sends a success or failure action, and the activity then finishes
 * without showing anything.
 */
package com.renrivia.guguche.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrivia.guguche.service.BroadcastActions;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信SDK把支付结果交给它，它转成广播发给PayUnitActivty
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent has to run before finish so the result is read from this launch's intent.
        WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK counts as paid; a cancelled or failed payment sends the failure action.
            sendBroadcast(new Intent(resp.errCode == BaseResp.ErrCode.ERR_OK
                    ? BroadcastActions.WECHATPAY_SUCCESS : BroadcastActions.WECHATPAY_FAILURE));
        }
    }
}
