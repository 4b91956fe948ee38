/*
 * Shows the selected user's tasks as a list, with a count of completed tasks and the sum of their
 * prize values at the top. onCreate binds the views, then initData sends one list request. Its
 * success callback computes both totals, fills the header text views and builds the adapter.
 * initSize then sets the header's layout height. The totals are fields that start at zero and are
 * only added to inside that callback.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.AssignmentAdapter;
import com.torlevel.assistant.model.AssignmentInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.ViewUtil;

import java.util.List;

/**
 * 我的任务
 *
 */
public class MyAssignmentActivity extends BaseActivity {
	
	private LinearLayout ll_my_assignment;
	
	private LinearLayout.LayoutParams lp;
	
	private ListView lv_my_assignment;
	
	private AssignmentAdapter adapter;
	
	private Users user;
	
	/**
	 * Status value that marks a task as complete; it is compared with equals, so it must match the
	 * response string exactly.
	 */
	private String ASSIGNMENT_COMPLETE = "0";
	
	/**
	 * Number of tasks whose status equals ASSIGNMENT_COMPLETE; it is only incremented in the
	 * success callback and never reset.
	 */
	private int taskCompleteCount; 
	
	//已领取钻石
	private int diamondsAlreadyReceive;
	
	//顶部显示已经完成任务数
	private TextView tv_myassignment_complete;
	
	private TextView tv_diamonds_already_receive;
	
	private List<AssignmentInfo> assignmentInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myassignment);
		// Views are bound before the request starts so that the success callback can write into
		// them.
		initView();
		initData();
		initSize();
	}
	
	private void initView(){
		ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0, "我的任务", true, false);
		
		ll_my_assignment = (LinearLayout) findViewById(R.id.ll_my_assignment);
		
		lv_my_assignment = (ListView) findViewById(R.id.lv_my_assignment);
		
		tv_myassignment_complete = (TextView) findViewById(R.id.tv_myassignment_complete);
		
		tv_diamonds_already_receive = (TextView) findViewById(R.id.tv_diamonds_already_receive);
		
	}

	private void initData(){
		
		user = App.daoManager.getUserDao().findSelected();
		
		AppRequest request = new AppRequest(this,new AppRequest.AppRequestListener(){

			// A failed request does nothing, so the header texts and the list are left as they
			// were.
			@Override
			public void appRequestFailed(String msg) {
				
			}

			@SuppressWarnings("unchecked")
			@Override
			public void appRequestSuccess(Object obj) {
				
				assignmentInfos = (List<AssignmentInfo>) obj;
				
				for (AssignmentInfo assignmentInfo : assignmentInfos) {
					
					if(assignmentInfo.getStatus().equals(ASSIGNMENT_COMPLETE)){//已完成的任务
						taskCompleteCount++;//计算所有完成的任务
						
						// A prize value of "N" adds nothing; any other value goes through
						// Integer.parseInt, so it must be an integer string. Example: completed
						// tasks with prizes "5", "N" and "10" give a count of 3 and a diamond
						// total of 15.
						if(!assignmentInfo.getPrizeValue().equals("N")){
							
							diamondsAlreadyReceive += Integer.parseInt(assignmentInfo.getPrizeValue());
							
						}
						
					}
					
				}
				tv_myassignment_complete.setText(String.valueOf(taskCompleteCount));
				tv_diamonds_already_receive.setText(String.valueOf(diamondsAlreadyReceive));
				
				
				// The adapter gets the source tag "MyAssignmentActivity" and the selected user's
				// name; its click listener is set before it is attached to the list.
				adapter = new AssignmentAdapter(MyAssignmentActivity.this,0,"MyAssignmentActivity",user.getUsername());
				adapter.setData(assignmentInfos);
				// The red-packet task (code 7) opens its share, as on the tasks tab.
				adapter.setClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every click the adapter forwards here calls AssignmentActivity's static
						// red-packet share helper with this activity as context.
						AssignmentActivity.shareRedPacket(MyAssignmentActivity.this);
					}
				});
				lv_my_assignment.setAdapter(adapter);
			}
			
		});
		// Asks for the selected user's tasks with the user's name and ticket; results arrive only
		// through the listener above.
		request.assignmentListRequest("takes", "getMyAllTakes", user.getUsername(), user.getTicket());
		
	}
	
	
	@SuppressWarnings("deprecation")
	private void initSize(){
		// Width fills the parent and height is 0.11788617 of the second entry of
		// LauncherActivity.resolution, cast down to an int: 1920 gives 226. FILL_PARENT is
		// deprecated, hence the suppression.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (LauncherActivity.resolution[1] * 0.11788617));
		ll_my_assignment.setLayoutParams(lp);
	}
	
	
}
