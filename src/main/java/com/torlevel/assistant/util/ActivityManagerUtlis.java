package com.torlevel.assistant.util;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

public class ActivityManagerUtlis {
	private List<Activity> activityList=new LinkedList<Activity>();
	private static ActivityManagerUtlis instance;
	private ActivityManagerUtlis(){}
	public static ActivityManagerUtlis getInstance(){
		if(instance ==null){
			instance = new ActivityManagerUtlis();
		}
		return instance;	
	}
	public void addActivity(Activity activity){
		if(activity != null){
			activityList.add(activity);
		}
	}
	/**
	 * Finishes every tracked activity except instances of keepClass, opens the home screen, then
	 * finishes the current activity and ends the whole process.
	 */
	@SuppressWarnings("rawtypes")
	public void exit(Activity currentactivity , Class keepClass){
		int count= activityList.size();
		for(int i=0;i<count;i++){
			Activity activity=activityList.get(i);
			// Instances of keepClass are left open. The list never holds null because addActivity
			// skips it.
			if(activity!= null &&!keepClass.isInstance(activity)){
				activity.finish();
			}
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		  intent.addCategory(Intent.CATEGORY_HOME);
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  currentactivity.startActivity(intent);

		currentactivity.finish();
		
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}
}
