/*
 * Renders a user's lottery bets as item_myssc rows showing issue number, prize, prices, bet time,
 * draw status and the user's own result. The list and a Button_ClickListener come from the
 * constructor. getView styles the status button and the result label by matching their description
 * strings. Only two result texts get a click handler, and each forwards to one method of the
 * listener.
 */
package com.torlevel.assistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevel.assistant.R;
import com.torlevel.assistant.model.MyBetLotteryInfo;

import java.util.List;

public class LotteryInfoAdapter extends BaseAdapter {
	private List<MyBetLotteryInfo> lotteryInfos;
	private Context mContext;
	private ViewHolder holder;
	/**
	 * Receives the prize and bet-again requests from result labels. It may be null, in which case
	 * those taps do nothing.
	 */
	private Button_ClickListener button_ClickListener;

	public LotteryInfoAdapter(Context context, List<MyBetLotteryInfo> list,
			Button_ClickListener button_ClickListener) {
		mContext = context;
		lotteryInfos = list;
		this.button_ClickListener = button_ClickListener;
	}

	@Override
	public int getCount() {
		return lotteryInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return lotteryInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MyBetLotteryInfo betLotteryInfo = lotteryInfos.get(position);
		// A new row inflates item_myssc and keeps its views in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_myssc, null);
			holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.my_num = (TextView) view.findViewById(R.id.my_num);
			holder.bet_time = (TextView) view.findViewById(R.id.bet_time);
			holder.bet = (TextView) view.findViewById(R.id.bet);
			holder.btn_state = (Button) view.findViewById(R.id.btn_state);
			holder.image = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The status text picks the button background: the in-progress text gets red and the drawn
		// text gets gray. Other texts keep the recycled row's background.
		if (betLotteryInfo.getStatusDesc().equals("进行中")) {
			holder.btn_state.setBackgroundResource(R.drawable.button_color_red);
		} else if (betLotteryInfo.getStatusDesc().equals("已开奖")) {
			holder.btn_state
					.setBackgroundResource(R.drawable.button_color_glay);
		}

		holder.tv_number.setText("【第" + betLotteryInfo.getTheIssue() + "期】");
		// The prize line joins the prize value, the letter M and the prize name; for example,
		// value 10 and name "X" give "10MX".
		holder.tv_name.setText("" + betLotteryInfo.getPrizeInfo().getValue()
				+ "M" + betLotteryInfo.getPrizeInfo().getName());
		// The price line shows the prize's value, while my_num shows the user's own bet amount
		// from getPrice.
		holder.tv_price.setText("投注价格：" + betLotteryInfo.getPrizeInfo().getValue()
				+ "钻石");
		holder.my_num.setText("我的投注金额：" + betLotteryInfo.getPrice() + "钻石");
		holder.bet_time.setText("投注时间：" + betLotteryInfo.getLogTime());
		holder.btn_state.setText(betLotteryInfo.getStatusDesc());

		// The listener is cleared first so a recycled row does not keep the handler from the bet
		// it showed before; only the two matching branches below add one back.
		holder.bet.setOnClickListener(null);
		// The result text selects the label's color, background and action. The keep-trying text
		// is gray with no action, the big-win text is red and calls getPrize, and the
		// continue-betting text is blue and calls buySSC.
		if (betLotteryInfo.getMyStatusDesc().equals("再接再励")) {
			holder.bet.setTextColor(mContext.getResources().getColor(R.color.gray_line));
			holder.bet.setBackgroundResource(R.drawable.circle_button_color_glay);
		} else if (betLotteryInfo.getMyStatusDesc().equals("中大奖了")) {
			holder.bet.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.bet.setBackgroundResource(R.drawable.circle_button_color_red);
			holder.bet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (button_ClickListener != null) {
						button_ClickListener.getPrize();
					}

				}
			});
		} else if (betLotteryInfo.getMyStatusDesc().equals("继续投注")) {
			holder.bet.setTextColor(mContext.getResources().getColor(R.color.blue));
			holder.bet.setBackgroundResource(R.drawable.circle_button_color_blue);
			holder.bet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (button_ClickListener != null) {
						button_ClickListener.buySSC();
					}

				}
			});
		}
		holder.bet.setText(betLotteryInfo.getMyStatusDesc());
		return view;
	}

	/**
	 * Callbacks for the result label. Neither takes an argument, so the host is not told which row
	 * or bet was tapped.
	 */
	public interface Button_ClickListener {
		public void getPrize();

		public void buySSC();
	}

	private class ViewHolder {
		private TextView tv_number;
		private TextView tv_name;
		private TextView tv_price;
		private TextView my_num;
		private TextView bet_time;
		private TextView bet;
		private Button btn_state;
		private ImageView image;
	}

}
