/*
 * Binds a list of AssignmentInfo tasks to item_assignment rows and sends each row's button to the
 * screen for that task. setData supplies the list. getView fills a recycled row through its
 * ViewHolder and tags the button with the task's toTask code. onClick parses that code to start an
 * activity or switch a MainActivity tab. The toTask code "7" goes to the listener given by
 * setClick instead, and every other code needs a non-empty userName from the constructor or the
 * user is sent to LoginActivity.
 */
package com.torlevel.assistant.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.LoginActivity;
import com.torlevel.assistant.activity.LotteryActivity;
import com.torlevel.assistant.activity.MainActivity;
import com.torlevel.assistant.activity.MyWalletActivity;
import com.torlevel.assistant.activity.OrderAmountActivity;
import com.torlevel.assistant.activity.SignActivity;
import com.torlevel.assistant.model.AssignmentInfo;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AssignmentAdapter extends ArrayAdapter<AssignmentInfo> implements OnClickListener {

	private Context context;
	private List<AssignmentInfo> assignmentInfos;
	ViewHolder holder;
	/**
	 * Name of the hosting screen; when it equals "MyAssignmentActivity", the tab-switching task
	 * codes finish that activity before or while changing tabs.
	 */
	private String activityType;
	/**
	 * An empty string means nobody is logged in; onClick compares against it on every click.
	 */
	private String userName;

	public AssignmentAdapter(Context context, int resource, String activityType,String userName) {
		super(context, resource);
		this.context = context;
		this.activityType = activityType;
		this.userName = userName;
	}

	@Override
	public int getCount() {
		// Reads the list from setData directly, so setData has to run before the adapter is
		// attached to a list view.
		return assignmentInfos.size();
	}

	@Override
	public AssignmentInfo getItem(int position) {
		return assignmentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<AssignmentInfo> assignmentInfos) {
		this.assignmentInfos = assignmentInfos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssignmentInfo assignmentInfo = assignmentInfos.get(position);
		// A new row inflates the layout and stores its ViewHolder as the row's tag; a recycled row
		// gets the same holder back from that tag, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_assignment, null);
			holder.tv_assigment_name = (TextView) convertView
					.findViewById(R.id.tv_assigment_name);
			holder.tv_reward = (TextView) convertView
					.findViewById(R.id.tv_reward);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btn_assigment = (Button) convertView
					.findViewById(R.id.btn_assigment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_assigment_name.setText(assignmentInfo.getName() + ":"
				+ assignmentInfo.getIntroduction());
		// The reward string resource is a format pattern, and the task's prize value fills its
		// placeholder.
		holder.tv_reward.setText(String.format(context.getResources()
				.getString(R.string.assignment_tv_reward), assignmentInfo
				.getPrizeValue()));
		holder.tv_time.setText(assignmentInfo.getProgressBar());
		// Status "0" shows a disabled gray button and status "1" an enabled pink one; any other
		// status changes neither the text nor the state the row view already had.
		if (assignmentInfo.getStatus().equals("0")) {
			holder.btn_assigment.setText("完成");
			holder.btn_assigment.setEnabled(false);
			holder.btn_assigment.setBackgroundResource(R.drawable.bg_corner_gray_50);
		} else if (assignmentInfo.getStatus().equals("1")) {
			holder.btn_assigment.setText("前往");
			holder.btn_assigment.setEnabled(true);
			holder.btn_assigment.setBackgroundResource(R.drawable.bg_corner_pink_50);
		}
		// The button carries the toTask code as a string tag so that onClick, which only receives
		// the view, can tell which task was pressed.
		holder.btn_assigment.setTag(assignmentInfo.getToTask());
		// Code "7" uses the listener from setClick, which does not pass through this class's login
		// check; if setClick was never called, that listener is null.
		if(assignmentInfo.getToTask().equals("7")){
			holder.btn_assigment.setOnClickListener(click);
		}else{
			holder.btn_assigment.setOnClickListener(this);	
		}
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// An empty userName means no login, so a toast is shown and LoginActivity opens instead of
		// the task.
		if(!userName.equals("")){
			switch (view.getId()) {
				case R.id.btn_assigment:
					// The tag set in getView is parsed back to an int; codes 0 to 6 each open a
					// screen or tab, and any other value falls to default and does nothing.
					switch (Integer.parseInt(view.getTag().toString())) {
						case 0:
							context.startActivity(new Intent(context, SignActivity.class));
							break;
						case 1:
							// Finishing the assignment screen returns to MainActivity, whose
							// static tab host then shows tab 4 here, or tab 1 for code 2.
							if (activityType.equals("MyAssignmentActivity")) {
								((Activity) context).finish();
							}
							MainActivity.main_tabhost.setCurrentTab(4);
							break;
						case 2:
							if (activityType.equals("MyAssignmentActivity")) {
								((Activity) context).finish();
							}
							MainActivity.main_tabhost.setCurrentTab(1);
							break;
						// Code 3 changes to tab 3 only when hosted by MyAssignmentActivity; from
						// any other host it does nothing.
						case 3:
							if (activityType.equals("MyAssignmentActivity")) {
								((Activity) context).finish();
								MainActivity.main_tabhost.setCurrentTab(3);
							}
							break;
						case 4:
							context.startActivity(new Intent(context, OrderAmountActivity.class));
							break;
						case 5:
							context.startActivity(new Intent(context, MyWalletActivity.class).putExtra("type", "AssignmentActivity"));
							break;
						case 6:
							context.startActivity(new Intent(context, LotteryActivity.class).putExtra("type", "AssignmentActivity"));
							break;
						default:
							break;
					}
					break;

				default:
					break;
			}
		}else{
			Toast.makeText(context, "请先登录后再做任务", Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(context, LoginActivity.class));
		}

	}

	private class ViewHolder {
		private TextView tv_assigment_name;
		private TextView tv_reward;
		private TextView tv_time;
		private Button btn_assigment;
	}

	/**
	 * Listener for rows with task code "7". getView reads it on each bind, so it only reaches rows
	 * bound after setClick.
	 */
	private OnClickListener click;

	
	/**
	 * @return the click
	 */
	public OnClickListener getClick() {
		return click;
	}

	
	/**
	 * @param click the click to set
	 */
	public void setClick(OnClickListener click) {
		this.click = click;
	}


}
