/*
 * Lists the selected user's lottery prizes and lets the user claim one from its row button. When
 * no user is selected, initData sends the user to LoginActivity and closes this screen. Otherwise
 * it requests the prize log, and the success callback builds the adapter and attaches a click
 * listener. Each click sends a claim request built from the clicked view's tag, and that request's
 * callback updates the button in the same row. The resp and user fields are overwritten by each
 * callback.
 */
package com.torlevel.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.MyPrizeAdapter;
import com.torlevel.assistant.enums.StateCode;
import com.torlevel.assistant.model.MyPrize;
import com.torlevel.assistant.model.Response;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

public class MyPrizeActivity extends BaseActivity {

    private MyPrizeAdapter myPrizeAdapter;

    private ListView lv_my_prize;

    private Users user;

    private List<MyPrize> myPrizes;

    private Response resp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprize);
        initView();
        initData();
    }

    private void initView() {
        ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0, "我的奖品", true, false);
        lv_my_prize = (ListView) findViewById(R.id.lv_my_prize);
    }

    private void initData() {

        user = App.daoManager.getUserDao().findSelected();

        if(user == null){

            // With no selected user there is no name or ticket to send, so the screen hands off to
            // login and finishes instead of requesting.
            startActivity(new Intent(this,LoginActivity.class));
            finish();

        } else {

            AppRequest request = new AppRequest(this, new AppRequest.AppRequestListener() {
                // A failed list request leaves the list without an adapter, so no rows appear.
                @Override
                public void appRequestFailed(String msg) {

                }

                @SuppressWarnings("unchecked")
                @Override
                public void appRequestSuccess(Object obj) {

                    myPrizes = (List<MyPrize>) obj;


                    myPrizeAdapter = new MyPrizeAdapter(MyPrizeActivity.this, 0);

                    myPrizeAdapter.setData(myPrizes);

                    lv_my_prize.setAdapter(myPrizeAdapter);

                    myPrizeAdapter.setClick(new View.OnClickListener() {

                        public void onClick(final View v) {

                            // The user is read again at click time, so the claim uses whichever
                            // user is selected then.
                            user = App.daoManager.getUserDao().findSelected();

                            // The tag must hold two parts joined by "-", which become the last two
                            // arguments of the claim request. Example: a tag of "8-2" sends "8"
                            // and "2".
                            String[] param = v.getTag().toString().split("-");

                            AppRequest request = new AppRequest(MyPrizeActivity.this, new AppRequest.AppRequestListener() {

                                public void appRequestFailed(String errorMsg) {
                                }

                                public void appRequestSuccess(Object obj) {

                                    resp = (Response) obj;

                                    // The button is looked up inside the clicked view v, which is
                                    // final so this callback can reach it.
                                    Button btn_my_prize = (Button) v.findViewById(R.id.btn_my_prize);

                                    // Only two states change the text: SUCC shows "已领" and
                                    // PACKAGE_RECEIVE_ERROE shows "发放中"; any other state keeps the
                                    // old text.
                                    if (resp.getState().equals(StateCode.SUCC.getCode())) {
                                        Toast.makeText(MyPrizeActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
                                        btn_my_prize.setText("已领");
                                    } else if (resp.getState().equals(StateCode.PACKAGE_RECEIVE_ERROE.getCode())) {
                                        Toast.makeText(MyPrizeActivity.this, "正在发放中", Toast.LENGTH_SHORT).show();
                                        btn_my_prize.setText("发放中");
                                    }
                                    // Whatever the state, a successful response disables the
                                    // button and turns it gray; a failed claim request leaves it
                                    // enabled.
                                    btn_my_prize.setEnabled(false);
                                    btn_my_prize.setBackgroundResource(R.drawable.bg_corner_gray_50);
                                }
                            });

                            request.receivePrizeRequest("drawOflottery", "takingLuckyDrawPrizes", user.getUsername(), user.getTicket(), param[0], param[1]);

                        }
                    });

                }

            });

            // The list request sends the user's name and ticket; the adapter is built only when it
            // succeeds.
            request.myPrizeListRequest("drawOflottery", "myLotteryDrawLog", user.getUsername(), user.getTicket());
        }



    }

}
