/*
 * Runs Utils.isNetworkConnected on AsyncTask's background thread and stores the opposite of its
 * result in a static flag that every instance shares. The flag starts as true.
 */
package com.torlevel.assistant.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.torlevel.assistant.util.Utils;

/**
 * 创建用于监测网络状态的异步任务
 */
public class NetworkConnectTask extends AsyncTask<String, Void, Void> {

	//当前上下文对象
	private Context mContext;
	//默认为正在监测网络状态
	private static boolean waitingForNetwork = true;

	public NetworkConnectTask(Context context) {
		mContext = context;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		if (Utils.isNetworkConnected(mContext)) {
			//如果网络可用
			waitingForNetwork = false;
		} else {
			waitingForNetwork = true;
		}
		
		return null;
	}
	
	/**
	 * 获取状态
	 */
	public static final boolean getConnectStatus() {
		// Returns true when no check has finished yet or the last check found no connection.
		return waitingForNetwork;
	}

}
