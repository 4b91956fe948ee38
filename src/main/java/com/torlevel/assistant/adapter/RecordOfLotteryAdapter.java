/*
 * Binds each LotteryRecord to a recycled item_record_lottery row, whose four text views are held
 * in a ViewHolder stored as the row's tag, so findViewById runs only when a row is first inflated.
 * The issue and prize texts are built in code, while the winner and time go through format strings
 * from the resources.
 */
package com.torlevel.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevel.assistant.R;
import com.torlevel.assistant.model.LotteryRecord;
import com.torlevel.assistant.model.PrizeInfo;

import java.util.List;

/**
 * Rows of the hourly lottery draw history ("开奖记录"): issue, prize, winners and draw time.
 */
public class RecordOfLotteryAdapter extends BaseAdapter {

	private Context context;
	private List<LotteryRecord> lotteryRecords; // 开奖记录

	public RecordOfLotteryAdapter(List<LotteryRecord> lotteryRecords, Context context) {
		this.lotteryRecords = lotteryRecords;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before the records arrive;
		// getItem and getView still expect a non-null list.
		return lotteryRecords == null ? 0 : lotteryRecords.size();
	}

	@Override
	public LotteryRecord getItem(int position) {
		return lotteryRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order and are not tied to a
		// record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LotteryRecord record = lotteryRecords.get(position);
		// Only a fresh row is inflated and searched; a recycled row hands back the holder it got
		// here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_record_lottery, null);
			holder.tv_record_issue = (TextView) convertView.findViewById(R.id.tv_record_issue);
			holder.tv_record_prize = (TextView) convertView.findViewById(R.id.tv_record_prize);
			holder.tv_record_winner = (TextView) convertView.findViewById(R.id.tv_record_winner);
			holder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Issue 123 shows as "【第123期】", like the bet history rows.
		holder.tv_record_issue.setText("【第" + record.getTheIssue() + "期】");
		// Every text is set on each bind, and a missing prize gives an empty text, so a recycled
		// row never keeps the previous record's prize.
		PrizeInfo prizeInfo = record.getPrizeInfo();
		// Prize value 10 and name X give "10MX".
		holder.tv_record_prize.setText(prizeInfo == null ? "" : prizeInfo.getValue() + "M" + prizeInfo.getName());
		// record_lottery_winner and record_lottery_time each need one placeholder, which receives
		// the username or the log time.
		holder.tv_record_winner.setText(String.format(
				context.getResources().getString(R.string.record_lottery_winner), record.getUsername()));
		holder.tv_record_time.setText(String.format(
				context.getResources().getString(R.string.record_lottery_time), record.getLogTime()));
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_record_issue, tv_record_prize, tv_record_winner, tv_record_time;
	}
}
