/*
 * Shows the selected user's lottery bet log in a list. initView binds the list, then initData
 * sends one request. Its success callback wraps the returned list in LotteryInfoAdapter with two
 * row actions. Each action opens another screen and closes this one.
 */
package com.torlevel.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.LotteryInfoAdapter;
import com.torlevel.assistant.model.MyBetLotteryInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

/**
 * 我的时时彩
 *
 */
public class MySSCActivity extends BaseActivity {
    private ListView lv_ssc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ssc);
        // initView runs first so lv_ssc is set before the success callback uses it.
        initView();
        initData();
    }

    private void initData() {
        Users user = App.daoManager.getUserDao().findSelected();
        AppRequest request = new AppRequest(this, new AppRequest.AppRequestListener() {
            // A failed request leaves the list without an adapter.
            @Override
            public void appRequestFailed(String msg) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void appRequestSuccess(Object obj) {
                List<MyBetLotteryInfo> myBetLotteryInfos = (List<MyBetLotteryInfo>) obj;
                LotteryInfoAdapter adapter = new LotteryInfoAdapter(MySSCActivity.this, myBetLotteryInfos, new LotteryInfoAdapter.Button_ClickListener() {

                    @Override
                    public void getPrize() {
                        /**
                         * 领取奖品
                         */
                        startActivity(new Intent(MySSCActivity.this, MyPrizeActivity.class));
                        // Finishing here removes this screen, so going back from the prize screen
                        // does not return to it.
                        finish();
                    }

                    @Override
                    public void buySSC() {
                        /**
                         * 跳转到购买彩票界面
                         */
                        startActivity(new Intent(MySSCActivity.this, LotteryActivity.class).putExtra("type", "MySSCActivity"));
                        finish();
                    }
                });
                lv_ssc.setAdapter(adapter);

            }

        });
        // Sends the selected user's name and ticket; the adapter exists only after a successful
        // response.
        request.MySSC("hoursOfLottery", "getMyBetLotteryLog", user.getUsername(), user.getTicket());
    }

    private void initView() {
        ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0, "我的时时彩", true, false);
        lv_ssc = (ListView) findViewById(R.id.listview);
    }

}
