package com.torlevel.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.AssignmentAdapter;
import com.torlevel.assistant.dialog.ShareTypeDialog;
import com.torlevel.assistant.model.AssignmentInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

/**
 * Tasks tab: the tasks that earn diamonds, each with a "go" button. Logged out, the general task
 * list is shown and the buttons lead to login. The red-packet task (code 7) opens the share dialog
 * that the share callbacks dismiss.
 */
public class AssignmentActivity extends BaseActivity {

    /**
     * Share type of the red-packet share ("tthb").
     */
    private static final int SHARE_RED = 3;

    /**
     * The red-packet share dialog; WXEntryActivity, QQShareActivity and WeiBoShareActivity
     * dismiss it after a successful share.
     */
    public static ShareTypeDialog mShareTypeDialog;

    private ListView lv_assignment;

    private AssignmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so returning from login or from a task shows the current state.
        initData();
    }

    private void initView() {
        ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0, "做任务赚钻石", false, false);
        lv_assignment = (ListView) findViewById(R.id.lv_assignment);
    }

    private void initData() {
        final Users user = App.daoManager.getUserDao().findSelected();
        final String userName = user == null ? "" : user.getUsername();
        AppRequest request = new AppRequest(this, new AppRequest.AppRequestListener() {

            @Override
            public void appRequestFailed(String msg) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void appRequestSuccess(Object obj) {
                List<AssignmentInfo> assignmentInfos = (List<AssignmentInfo>) obj;
                adapter = new AssignmentAdapter(AssignmentActivity.this, 0, "AssignmentActivity", userName);
                adapter.setData(assignmentInfos);
                adapter.setClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareRedPacket(AssignmentActivity.this);
                    }
                });
                lv_assignment.setAdapter(adapter);
            }
        });
        if (user != null) {
            request.assignmentListRequest("takes", "getMyAllTakes", user.getUsername(), user.getTicket());
        } else {
            request.assignmentListRequest("takes", "getMyAllTakes", "", "");
        }
    }

    /**
     * Opens the red-packet share from the given screen: this tab's rows and MyAssignmentActivity's.
     */
    static void shareRedPacket(Activity activity) {
        if (App.daoManager.getUserDao().findSelected() == null) {
            Toast.makeText(activity, "请先登录后再做任务", Toast.LENGTH_SHORT).show();
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        // A dialog of a tab activity needs the hosting MainActivity's window.
        Activity host = activity.getParent() != null ? activity.getParent() : activity;
        mShareTypeDialog = new ShareTypeDialog(host, SHARE_RED, "", "", "");
        mShareTypeDialog.show();
    }
}
