/*
 * Drives one game download and its row in the management list. The constructor hooks the row's
 * check box to the shared delete selection in App.delItems, opens the download database and calls
 * gotoDownload. gotoDownload either redraws the row from a stored state or starts a DownloadFile
 * whose progress reaches CallBackFuc. CallBackFuc writes each start, progress, pause, success or
 * failure to the GameInfo, the downloadtask table, App.downloads and a "downloadType" broadcast,
 * and swaps the button's MyOnClick. MyOnClick's state code decides whether a press starts, pauses,
 * resumes, installs or opens.
 */
package com.torlevel.assistant.util.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.ManagementActivity;
import com.torlevel.assistant.callback.AjaxCallBack;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.Utils;

import java.io.File;
import java.io.Serializable;

/**
 * @ClassName: DownloadTask.java
 * @Description: 下载
 */
public class DownloadTask implements ContentValue,
		CompoundButton.OnCheckedChangeListener, Serializable {
	/**
	 * Shared by the whole task: each MyOnClick constructor replaces it with the button it was
	 * given, and onClick reads its tag.
	 */
	private Button btn_item_game_download;
	private TextView tv_download_state;

	private Context mContext;
	private View view;
	private GameInfo down;
	/**
	 * True when the task is rebuilt from a stored record, so gotoDownload only redraws the row
	 * instead of starting a transfer. Cases 5 and 13 set it to false before downloading again.
	 */
	private boolean fromDb;
	private FinalDB db;
	/**
	 * Segments of the download URL. The last one is the package file name used for both the
	 * temporary and the finished path; for example, a URL ending in /files/game.apk gives
	 * game.apk.
	 */
	String[] urlParts;
	/**
	 * @param mContext
	 *            Activity 对象
	 * @param view
	 *            开始游戏的布局
	 * @param down
	 *            游戏详细信息
	 */
	public DownloadTask(Context mContext, View view, GameInfo down,
			boolean fromDb) {
		this.mContext = mContext;
		this.view = view;
		this.down = down;
		this.fromDb = fromDb;
		// 勾选框用于选择待删除的任务
		if (view != null) {
			CheckBox cb = (CheckBox) view
					.findViewById(R.id.cb_item_game_download);
			cb.setOnCheckedChangeListener(this);
		}
		// Opened before gotoDownload because the callbacks started there write to this database.
		db = new FinalDB(mContext, mContext.getDatabasePath("download.db")
				.getAbsolutePath());
		// 进行游戏的下载
		gotoDownload(down, view);
	}
	/**
	 * 
	 * @param down 游戏详细信息
	 * @param view 开始游戏布局
	 */
	public void gotoDownload(GameInfo down, View view) {
		// 开始下载
		String url = down.getDownloadUrl();
		urlParts = url.split("/");
		String path = "";
		// 未下载完成且未安装时使用临时目录，否则使用完成目录
		if (down.getDownloadState().intValue() != 6 && down
				.getDownloadState().intValue() != 2) {
			path = Utils.getFilePath(urlParts[urlParts.length - 1], true);
		}else{
			path = Utils.getFilePath(urlParts[urlParts.length - 1], false);
		}
		down.setFilePath(path);
		if (fromDb) {
			btn_item_game_download = (Button) view
					.findViewById(R.id.btn_item_game_download);
			tv_download_state = (TextView) view
					.findViewById(R.id.tv_download_state);
			// 准备安装按钮
			if (down.getDownloadState().intValue() == 6) {
				btn_item_game_download
						.setBackgroundResource(R.drawable.btn_install);
				tv_download_state.setText("下载完成");
				btn_item_game_download.setOnClickListener(new MyOnClick(
						6, down, btn_item_game_download));
				App.downloads.getDownloadItems().remove(
						down.getGamePackageName());
			} else if (down.getDownloadState().intValue() == 2) {
				btn_item_game_download
						.setBackgroundResource(R.drawable.btn_open);
				tv_download_state.setText("安装完成");
				btn_item_game_download.setOnClickListener(new MyOnClick(
						2, down, btn_item_game_download));
			} else {
				btn_item_game_download
						.setBackgroundResource(R.drawable.btn_continue);
				tv_download_state.setText(down.getPercentage());
				btn_item_game_download.setOnClickListener(new MyOnClick(
						13, down, btn_item_game_download));
				App.downloads.getDownloadItems().put(down.getGamePackageName(),
						down);
			}
		} else {
			// Fresh download: the returned DownloadFile is kept on the GameInfo so that pause and
			// delete can stop it later.
			down.setDownloadFile(new DownloadFile().startDownloadFileByUrl(url,
					path, new CallBackFuc(view, down)));
			App.downloads.getDownloadItems().put(down.getGamePackageName(),
					down);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Selecting the first row hides the normal title and shows the download title, and
		// unselecting the last row reverses this. Keys are the row views, so ticking the same row
		// twice keeps one entry.
		if (isChecked) {
			App.delItems.put(view, down);
			if (ManagementActivity.rl_normal_title.getVisibility() == View.VISIBLE) {
				ManagementActivity.rl_normal_title.setVisibility(View.GONE);
				ManagementActivity.rl_download_title.setVisibility(View.VISIBLE);
			}
		} else {
			App.delItems.remove(view);
			if (App.delItems.size() == 0) {
				ManagementActivity.rl_download_title.setVisibility(View.GONE);
				ManagementActivity.rl_normal_title.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressWarnings("hiding")
	class CallBackFuc extends AjaxCallBack<File> implements Serializable {
		private ProgressBar progressBar;
		private TextView current_progress, downloadSpeed, totalSize, game_name_item;
		private Button stop_download_btn;
		/**
		 * Byte count at the previous onLoading call, used to work out how much arrived since then.
		 */
		private long lastCurrent;// 上一次下载的数据
		private GameInfo down;
		private View view;

		public CallBackFuc(View view, GameInfo down) {
			this.down = down;
			this.view = view;
			// With no row view the widgets stay null, and later callbacks skip all widget work.
			if (view != null) {
				progressBar = (ProgressBar) view
						.findViewById(R.id.pb_download_item_game);
				downloadSpeed = (TextView) view.findViewById(R.id.tv_download_speed);
				totalSize = (TextView) view.findViewById(R.id.tv_download_size);
				stop_download_btn = (Button) view
						.findViewById(R.id.btn_item_game_download);
				current_progress = (TextView) view
						.findViewById(R.id.tv_download_state);
				game_name_item = (TextView) view
						.findViewById(R.id.tv_download_game_name);
				stop_download_btn.setBackgroundResource(R.drawable.btn_pause);
				game_name_item.setText(down.getGameName());
				current_progress.setTextColor(Color.parseColor("#23b5bc"));
				current_progress.setText("等待中");
				// State 7 makes a press stop the running transfer.
				MyOnClick listener = new MyOnClick(7, down, stop_download_btn);
				listener.setCurrent_progress(current_progress);
				stop_download_btn.setOnClickListener(listener);
			} else {
				System.out.println("View为空");
			}
		}

		@Override
		public void onStart() {
			System.out.println(down.getGameName() + ":开始下载");
			// Marked 7 and saved, then handed to App.downloads and announced with downloadType 7.
			down.setDownloadState(7);
			db.updateValuesByJavaBean(
					"downloadtask",
					"gameName=?", new String[] { down.getGameName() }, down);
			Intent i = new Intent();
			i.putExtra("downloadType", 7);
			i.setAction("downloadType");
			App.downloads.setDownloadSuccess(down);
			mContext.sendBroadcast(i);
			App.downloads.getDownloadItems().put(down.getGamePackageName(),
					down);
			super.onStart();
		}

		@Override
		public void onLoading(long count, long current) {
			// Speed is the number of bytes received since the previous call, labelled per second.
			// For example, lastCurrent 1,000,000 and current 1,250,000 give 250,000 bytes. If
			// current has not grown, 0 is shown.
			int newBytes = 0;
			if (current > lastCurrent) {
				newBytes = (int) (current - lastCurrent);
				lastCurrent = current;
			}
			String speed = Formatter.formatFileSize(mContext, newBytes) + "/s";
			// 当前进度1%,..2%
			int percent = (int) (current * 100 / count);
			if (view != null) {
				String currentSize = Formatter.formatFileSize(
						mContext, current);
				current_progress.setText(percent + "%");
				down.setPercentage(percent + "%");
				down.setProgressCount(count);
				down.setCurrentProgress(current);
				String fileSize = Formatter.formatFileSize(
						mContext, count);
				down.setFileSize(fileSize);
				totalSize.setText(currentSize + "/" + fileSize);
				// 下载速度
				downloadSpeed.setText(speed);
				if (downloadSpeed.getVisibility() == View.INVISIBLE) {
					downloadSpeed.setVisibility(View.VISIBLE);
				}
				// 总的进度大小（超出 int 时按 KB 计）
				int unit = count > Integer.MAX_VALUE ? 1024 : 1;
				progressBar.setMax((int) (count / unit));
				// 当前进度的变化
				progressBar.setProgress((int) (current / unit));
				// 到数据库
				down.setDownloadState(7);
				db.updateValuesByJavaBean(
						"downloadtask",
						"gameName=?", new String[] { down.getGameName() },
						down);
			}
		}

		@Override
		public void onPause() {
			if (view != null) {
				stop_download_btn
						.setBackgroundResource(R.drawable.btn_continue);
			}
		}

		@Override
		public void onSuccess(File t) {
			/* 把下载好的文件 从文件夹1 复制到 文件夹2 中 */
			if (Utils
					.copyFile(Utils.getFilePath(urlParts[urlParts.length - 1], true), Utils.getFilePath(urlParts[urlParts.length - 1], false))) {
				Toast.makeText(mContext, down.getGameName() + "：下载完成",
						Toast.LENGTH_SHORT).show();
				if (view != null) {
					downloadSpeed.setVisibility(View.INVISIBLE);
					current_progress.setText("下载完成");
					stop_download_btn
							.setBackgroundResource(R.drawable.btn_install);
					stop_download_btn.setOnClickListener(new MyOnClick(
							6, down, stop_download_btn));
				}
				App.allDownloadApkName.add(urlParts[urlParts.length - 1]);
				// 修改下载状态为下载完成
				down.setDownloadState(6);
				// 通知下载状态变化
				Intent i = new Intent();
				i.putExtra("downloadType", 6);
				i.setAction("downloadType");
				App.downloads.setDownloadSuccess(down);
				mContext.sendBroadcast(i);
				// 自动安装软件
				Utils.appInstall(mContext, down);
				// 删除临时文件
				File tempFile = new File(down.getFilePath());
				if (tempFile.exists()) {
					tempFile.delete();
				}
				// 设置下载到文件夹2中的绝对路径
				down.setFilePath(Utils.getFilePath(urlParts[urlParts.length - 1], false));
				App.downloads.getDownloadItems().put(down.getGamePackageName(),
						down);
				db.updateValuesByJavaBean(
						"downloadtask",
						"gameName=?", new String[] { down.getGameName() },
						down);
			} else {
				// 复制失败按下载失败处理，可以继续
				onFailure(null, "复制安装包失败");
			}
			// The superclass is notified on both branches.
			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			System.out.println("下载失败：" + strMsg);
			// Gives the stored size text a value when the transfer failed before any progress was
			// reported.
			if (TextUtils.isEmpty(down.getFileSize())) {
				down.setFileSize("0.0B");
			}
			// 下载失败
			down.setDownloadState(5);
			// 到数据库
			db.updateValuesByJavaBean(
					"downloadtask",
					"gameName=?", new String[] { down.getGameName() },
					down);

			// 返回 416 时视为已下载完成：安装包复制到完成目录后记为下载完成
			if (!TextUtils.isEmpty(strMsg) && strMsg.contains("416")) {
				// The temporary file is removed and the path switched only after a successful
				// copy. Otherwise state 5 stays in the database.
				if (Utils.copyFile(down.getFilePath(), Utils.getFilePath(urlParts[urlParts.length - 1], false))) {
					new File(down.getFilePath()).delete();
					down.setFilePath(Utils.getFilePath(urlParts[urlParts.length - 1], false));
					App.allDownloadApkName.add(urlParts[urlParts.length - 1]);
					down.setDownloadState(6);
					db.updateValuesByJavaBean(
							"downloadtask",
							"gameName=?", new String[] { down.getGameName() },
							down);
				}
				Intent i = new Intent();
				i.putExtra("downloadType", 6);
				i.setAction("downloadType");
				App.downloads.setDownloadSuccess(down);
				mContext.sendBroadcast(i);
				// Size is read from whichever path down now holds.
				String fileSize = Formatter.formatFileSize(mContext, new File(down.getFilePath())
						.length());
				if (view != null) {
					downloadSpeed.setVisibility(View.INVISIBLE);
					totalSize.setText(fileSize);
					current_progress.setText("下载完成");
					progressBar.setMax(100);
					progressBar.setProgress(100);
					stop_download_btn.setVisibility(View.VISIBLE);
					stop_download_btn
							.setBackgroundResource(R.drawable.btn_continue);
					stop_download_btn.setOnClickListener(new MyOnClick(
							6, down, stop_download_btn));
				}
			} else {
				// The retry listener (state 5) and the failure broadcast are set up only when a
				// row view exists.
				if (view != null) {
					stop_download_btn
							.setBackgroundResource(R.drawable.btn_continue);
					MyOnClick listener = new MyOnClick(5, down, stop_download_btn);
					listener.setCurrent_progress(current_progress);
					stop_download_btn.setOnClickListener(listener);
					// 通知下载状态变化
					Intent i = new Intent();
					i.putExtra("downloadType", 5);
					i.setAction("downloadType");
					App.downloads.setDownloadSuccess(down);
					mContext.sendBroadcast(i);
				}
			}
			// Both branches keep the item in the active download items, keyed by package name.
			App.downloads.getDownloadItems().put(down.getGamePackageName(),
					down);
		}
	}

	/**
	 * Button handler whose state code picks the action. It acts on the enclosing task's down, view
	 * and btn_item_game_download, while its own downItem supplies only the game name.
	 */
	public class MyOnClick implements View.OnClickListener, Serializable {
		private int state;
		private GameInfo downItem;
		private TextView current_progress;

		public MyOnClick(int state, GameInfo downItem, Button btn) {
			this.state = state;
			this.downItem = downItem;
			btn_item_game_download = btn;
		}

		@Override
		public void onClick(View v) {
			String name = downItem.getGameName();
			// A button tagged "open" opens the installed app whatever the state.
			if (btn_item_game_download.getTag() != null && btn_item_game_download
					.getTag().toString().equals("open")) {
				Utils.openApp(mContext, down.getGamePackageName());
			} else {
				switch (state) {
				case 0:// 待下载：点击下载
					gotoDownload(down, view);
					Toast.makeText(mContext, name + ":开始下载",
							Toast.LENGTH_SHORT).show();
					if (btn_item_game_download != null) {
						// 等待中
						current_progress.setTextColor(Color
								.parseColor("#23b5bc"));
						current_progress.setText("等待中");
					}
					break;
				case 2:
					// 已安装
					Utils.openApp(mContext, down.getGamePackageName());
					break;
				case 3:
					// 重新下载已经安装过的
					gotoDownload(down, view);
					Toast.makeText(mContext, name + ":开始下载",
							Toast.LENGTH_SHORT).show();
					if (btn_item_game_download != null) {
						// 等待中
						current_progress.setTextColor(Color
								.parseColor("#23b5bc"));
						current_progress.setText("等待中");
					}
					break;
				case 5:
					// 下载失败：点击重新下载
					fromDb = false;
					current_progress.setTextColor(Color.parseColor("#23b5bc"));
					current_progress.setText("等待中");
					gotoDownload(down, view);
					break;
				case 6:
					// 下载完成：点击安装
					App.downloads.getDownloadItems().remove(
							down.getGamePackageName());
					Utils.appInstall(mContext, down);
					break;
				// The pause callback takes the GameInfo back from DownloadFile and adopts its
				// download state, so the next press on this listener follows that state.
				case 7:
					// 下载中:点击暂停
					down.getDownloadFile().stopDownload(mContext,
							down.getPosition(), down, btn_item_game_download,
							new DownloadFile.PauseListener() {
								@Override
								public void pauseSuccess(GameInfo gameInfo) {
									down = gameInfo;
									state = gameInfo.getDownloadState();
									App.downloads.getDownloadItems().put(
											down.getGamePackageName(), down);
								}
							});
					break;
				// Restarts with a new DownloadFile and CallBackFuc on the stored file path, which
				// gotoDownload set to the temporary directory.
				case 13:
					// 暂停下载:点击下载
					fromDb = false;
					btn_item_game_download
							.setBackgroundResource(R.drawable.btn_continue);
					String url = down.getDownloadUrl();
					String path = down.getFilePath();
					down.setDownloadFile(new DownloadFile()
							.startDownloadFileByUrl(url, path,
									new CallBackFuc(view, down)));
					App.downloads.getDownloadItems().put(
							down.getGamePackageName(), down);
					break;
				default:
					break;
				}
			}
		}

		public TextView getCurrent_progress() {
			return current_progress;
		}

		public void setCurrent_progress(TextView current_progress) {
			this.current_progress = current_progress;
		}
	}

}
