/*
 * Receives the result of a WeChat request, since the SDK's IWXAPI hands the launching Intent back
 * to onResp. On success it reads App.shareInfo, a dash-separated string whose first field picks
 * the share kind. It dismisses the matching screen's static share dialog and reports the finished
 * share to the server on a new thread. Every result code shows a toast and then closes the
 * activity. onNewIntent repeats the same handling when an existing instance is reused.
 */
package com.torlevel.assistant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.AssignmentActivity;
import com.torlevel.assistant.activity.GameActivity;
import com.torlevel.assistant.activity.LotteryActivity;
import com.torlevel.assistant.activity.MyWalletActivity;
import com.torlevel.assistant.network.AppRequest;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Recreated by initData for each incoming intent, and used to route that intent to this
     * handler.
     */
    private IWXAPI api;
    // 邀请好友
    private String SHARE_INVITE = "0";
    // 微游戏
    private String SHARE_GAME = "1";
    // 时时彩
    private String SHARE_LOTTERY = "2";
    // 听天由红
    private String SHARE_RED = "3";
    // 分享类型
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        initData();
    }

    /**
     * 逻辑方法
     */
    private void initData() {
        // 创建api接口
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // 获取回调
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 回调Intent携带的参数处理结果
     */
    @Override
    public void onResp(BaseResp resp) {
        // Holds a string resource id chosen by the switch, which the toast below shows.
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                // For example, "1-a-b" splits into ["1","a","b"]. "1" matches SHARE_GAME, so type
                // becomes "game", and "b" then "a" are passed last to shareComplete. shareInfo
                // needs at least three fields, or reading info[2] throws. If the first field
                // matches none of the four codes, type keeps its earlier value, which is null on a
                // new instance.
                String[] info = App.shareInfo.split("-");
                if (info[0].equals(SHARE_GAME)) {
                    type = "game";
                    GameActivity.mShareTypeDialog.dismiss();
                } else if (info[0].equals(SHARE_INVITE)) {
                    type = "recommendRegister";
                    MyWalletActivity.mInviteFriendDialog.dismiss();
                } else if (info[0].equals(SHARE_LOTTERY)) {
                    type = "hoursOfLottery";
                    LotteryActivity.mShareTypeDialog.dismiss();
                } else if (info[0].equals(SHARE_RED)) {
                    type = "tthb";
                    AssignmentActivity.mShareTypeDialog.dismiss();
                }
                // info is captured by the Runnable, while type is read from the field when the
                // thread runs.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The username comes from the user the DAO marks as selected.
                        new AppRequest(WXEntryActivity.this,
                                new AppRequest.AppRequestListener() {

                                    @Override
                                    public void appRequestSuccess(Object response) {
                                        finish();
                                    }

                                    @Override
                                    public void appRequestFailed(String response) {
                                        Toast.makeText(WXEntryActivity.this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
                                    }
                                })
                                .shareComplete(
                                        "recommend",
                                        "share",
                                        App.daoManager.getUserDao().findSelected()
                                                .getUsername(), type,
                                        info[2], info[1]);
                    }
                }).start();
                break;
            // Cancel, deny and unknown codes only choose the toast text; no report is sent for
            // them.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        // Runs for every result code, straight after the thread is started, so closing does not
        // wait for the report to return.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() in initData passes the new one to
        // handleIntent.
        setIntent(intent);
        initData();
    }
}
