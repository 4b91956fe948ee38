/*
 * Shows each TrafficInfo in a recycled item_traffic row: its subject, its time and a signed fee
 * coloured as income or expense. The ViewHolder kept as the row's tag holds the three text views,
 * so findViewById runs only when a row is inflated. The click listener is set again on every bind,
 * so a recycled row opens the record it shows now, not the one it was first built for.
 */
package com.torlevel.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.TrafficInfoActivity;
import com.torlevel.assistant.model.TrafficInfo;

import java.util.List;

/**
 * Rows of the gold ("元宝") or diamond transaction records. A tap on a row opens
 * TrafficInfoActivity with that record as the Serializable extra "info".
 */
public class TrafficAdapter extends BaseAdapter {

	private Context context;
	private List<TrafficInfo> trafficInfos; // 交易记录

	public TrafficAdapter(Context context, List<TrafficInfo> trafficInfos) {
		this.context = context;
		this.trafficInfos = trafficInfos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still need a non-null list.
		return trafficInfos == null ? 0 : trafficInfos.size();
	}

	@Override
	public TrafficInfo getItem(int position) {
		return trafficInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Final so that the click listener below captures the record of this bind.
		final TrafficInfo info = trafficInfos.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_traffic, null);
			holder.tv_traffic_subject = (TextView) convertView.findViewById(R.id.tv_traffic_subject);
			holder.tv_traffic_time = (TextView) convertView.findViewById(R.id.tv_traffic_time);
			holder.tv_traffic_fee = (TextView) convertView.findViewById(R.id.tv_traffic_fee);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_traffic_subject.setText(info.getSubject());
		holder.tv_traffic_time.setText(info.getLogTime());
		// "0" is income, as in TrafficInfoActivity; every other value is an expense.
		if ("0".equals(info.getInorOutType())) {
			holder.tv_traffic_fee.setText("+" + info.getTotalFee());
			holder.tv_traffic_fee.setTextColor(context.getResources().getColor(R.color.traffic_income_color));
		} else {
			holder.tv_traffic_fee.setText("-" + info.getTotalFee());
			holder.tv_traffic_fee.setTextColor(context.getResources().getColor(R.color.traffic_expense_color));
		}

		// 点击查看交易详情
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TrafficInfoActivity.class);
				intent.putExtra("info", info);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_traffic_subject, tv_traffic_time, tv_traffic_fee; // 交易内容、时间及金额
	}
}
