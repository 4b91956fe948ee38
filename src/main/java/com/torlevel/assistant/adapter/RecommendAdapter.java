package com.torlevel.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.RecommendInfoActivity;
import com.torlevel.assistant.model.TradeRecordLogArray;

import java.util.List;

/**
 * Rows of the invite reward records, shared by two screens:
 * mode 1 (RecommendActivity) lists one row per period: its time, the number of invited friends
 * and the diamonds earned; a tap opens RecommendInfoActivity with the row's logTime as the
 * String extra "data" (sent as queryTime).
 * mode 2 (RecommendInfoActivity) lists the single rewards of that period: the invited account,
 * its time and the diamonds earned; rows are not clickable.
 */
public class RecommendAdapter extends BaseAdapter {

	private static final int MODE_LIST = 1;

	private Context context;
	private List<TradeRecordLogArray> records; // 推广记录
	private int mode;

	public RecommendAdapter(Context context, List<TradeRecordLogArray> records, int mode) {
		this.context = context;
		this.records = records;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public TradeRecordLogArray getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final TradeRecordLogArray record = records.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_recommend, null);
			holder.tv_recommend_name = (TextView) convertView.findViewById(R.id.tv_recommend_name);
			holder.tv_recommend_time = (TextView) convertView.findViewById(R.id.tv_recommend_time);
			holder.tv_recommend_reward = (TextView) convertView.findViewById(R.id.tv_recommend_reward);
			holder.tv_recommend_more = (TextView) convertView.findViewById(R.id.tv_recommend_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_recommend_time.setText(record.getLogTime());
		holder.tv_recommend_reward.setText(String.format(
				context.getResources().getString(R.string.recommend_reward), record.getRewardValue()));

		if (mode == MODE_LIST) {
			holder.tv_recommend_name.setText(String.format(
					context.getResources().getString(R.string.recommend_invite_number), record.getInviteNumber()));
			holder.tv_recommend_more.setVisibility(View.VISIBLE);
			// 点击查看该时段的推广记录详情
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, RecommendInfoActivity.class);
					intent.putExtra("data", record.getLogTime());
					context.startActivity(intent);
				}
			});
		} else {
			holder.tv_recommend_name.setText(record.getUsername());
			holder.tv_recommend_more.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_recommend_name, tv_recommend_time, tv_recommend_reward, tv_recommend_more;
	}
}
