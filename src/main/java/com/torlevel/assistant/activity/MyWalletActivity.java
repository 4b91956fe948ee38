/*
 * Shows the selected user's wallet: avatar, name, gold, diamonds and VIP level. It has buttons to
 * recharge, open the task list and invite friends, plus rows that open the traffic and recommend
 * screens. onCreate keeps the launching "type" extra and the preferences, then binds views;
 * onResume reloads the account each time the screen returns while a user is selected. The account
 * callback writes the point value back into the user record and opens the share dialogs when type
 * is "AssignmentActivity". The two dialog fields are static, so every instance shares them, and
 * onDestroy releases them.
 */
package com.torlevel.assistant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.dialog.InviteFriendDialog;
import com.torlevel.assistant.dialog.ShareTypeDialog;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.model.myAccountInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.tools.AssistantPreferences;
import com.torlevel.assistant.util.ViewUtil;
import com.torlevel.assistant.view.CircleImageView;

import java.io.ByteArrayInputStream;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_recharge;
    private Button btn_diamon;
    private Button btn_invite_friends;
    private TextView tv_gold;
    private TextView tv_diamond;
    private TextView tv_user;
    private TextView tv_vip;
    private String type;
    private CircleImageView iv_avatar;
    private AssistantPreferences preferences;
    private int SHARE_INVITE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // type is read once here and checked in every account callback, so while it is
        // "AssignmentActivity" the share dialogs open again on each resume.
        type = getIntent().getStringExtra("type");
        preferences = new AssistantPreferences(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a selected user no request is sent and the views keep whatever they showed.
        if (App.daoManager.getUserDao().findSelected() != null) {
            /**
             * 查询账户信息
             */
            initData();
        }
    }

    private void initData() {
        // The avatar comes from a Base64 string in preferences; if the bytes are not an image,
        // decodeStream returns null and the view gets no bitmap.
        byte[] in = android.util.Base64.decode(preferences.getImage(), Base64.DEFAULT);
        ByteArrayInputStream is = new ByteArrayInputStream(in);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        iv_avatar.setImageBitmap(bitmap);
        // user is final so the callback can use it; it is read before the request, so the callback
        // does not see a later change of selected user.
        final Users user = App.daoManager.getUserDao().findSelected();
        AppRequest request = new AppRequest(this, new AppRequest.AppRequestListener() {

            @Override
            public void appRequestFailed(String msg) {

            }

            @Override
            public void appRequestSuccess(Object obj) {
                myAccountInfo myAccounts = (myAccountInfo) obj;
                tv_gold.setText(myAccounts.getAccount());
                tv_diamond.setText(myAccounts.getPoint());
                // Stores the fresh point value in the local user record by username, so it matches
                // what tv_diamond shows.
                App.daoManager.getUserDao()
                        .updateByUsername(user.getUsername(), "point", myAccounts.getPoint());
                tv_user.setText(user.getUsername());
                tv_vip.setText("VIP" + myAccounts.getVip());

                if (type.equals("AssignmentActivity")) {
                    showShareType();
                }
            }
        });

        // The account query sends "query" with the selected user's name and ticket.
        request.myAccountInfoRequest("query", App.daoManager.getUserDao().findSelected().getUsername(), App.daoManager
                .getUserDao().findSelected().getTicket());
    }

    /**
     * Routes the traffic rows and the recommend row by view id; TrafficActivity gets type 1 for
     * gold and 2 for diamonds.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.ll_gold_traffic:/* 跳转到金币收支页面 */
                Intent intent = new Intent(this, TrafficActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_diamond_traffic:/* 跳转到钻石收支页面 */
                Intent intent2 = new Intent(this, TrafficActivity.class);
                intent2.putExtra("type", 2);
                startActivity(intent2);
                break;
            case R.id.ll_recommend:
                Intent intent3 = new Intent(this, RecommendActivity.class);
                startActivity(intent3);
                break;

        }
    }

    private void initView() {
        ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0, "我的钱包", true, false);
        iv_avatar = (CircleImageView) findViewById(R.id.iv_circle);
        tv_vip = (TextView) findViewById(R.id.tv_vip);
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_gold = (TextView) findViewById(R.id.gold);
        tv_diamond = (TextView) findViewById(R.id.diamond);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_diamon = (Button) findViewById(R.id.btn_diamon);
        btn_invite_friends = (Button) findViewById(R.id.btn_invite_friends);
        btn_recharge.setOnClickListener(this);
        btn_diamon.setOnClickListener(this);
        btn_invite_friends.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite_friends: // 邀请好友
                showShareType();
                break;
            case R.id.btn_recharge:// 充值
                startActivity(new Intent(this, OrderAmountActivity.class));
                break;
            case R.id.btn_diamon:// 跳转到我的任务
                startActivity(new Intent(this, MyAssignmentActivity.class));
                break;
        }
    }

    /**
     * Static, so a dialog built by one instance stays reachable from the class until onDestroy
     * clears it.
     */
    public static ShareTypeDialog mShareTypeDialog;

    public static InviteFriendDialog mInviteFriendDialog;

    /**
     * Each dialog is built only on the first call and reused after that; the share-type dialog is
     * shown first and the invite dialog second.
     */
    private void showShareType() {

        if (mInviteFriendDialog == null) {
            mInviteFriendDialog = new InviteFriendDialog(this);
        }

        if (mShareTypeDialog == null) {
            // The share dialog gets mode SHARE_INVITE, which is 0, and three empty strings.
            mShareTypeDialog = new ShareTypeDialog(this, SHARE_INVITE, "", "", "");
        }

        mShareTypeDialog.show();
        mInviteFriendDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses and clears both static dialogs before the activity goes, so the next instance
        // builds new ones bound to itself.
        if (mInviteFriendDialog != null) {
            mInviteFriendDialog.dismiss();
            mInviteFriendDialog = null;
        }
        if (mShareTypeDialog != null) {
            mShareTypeDialog.dismiss();
            mShareTypeDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
