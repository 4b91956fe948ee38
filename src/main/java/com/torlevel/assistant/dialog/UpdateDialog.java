/*
 * Shows a version's update notes in a centred dialog and, on request, downloads the APK on a
 * worker thread and hands it to the system installer. The click handler starts the download
 * thread, and downloadFile streams the response into the save directory, reporting through
 * setProgress and mProgressHandler. Handler message codes 1, 2 and 3 update the progress text,
 * reveal the open button, or restore the buttons after a failure. The downloaded file is kept in
 * the file field so the open button can launch the installer again.
 */
package com.torlevel.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.Version;
import com.torlevel.assistant.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
	private ProgressBar progressBar;
	private Button btn_update;
	private Button btn_cancel;
	private Button btn_open;
	private TextView tv_content;
	private TextView tv_code;
	private Version version;
	private Context context;
	private Boolean isUpdate;
	private TextView tv_progress;
	protected File file;
	/**
	 * isUpdate decides what cancel does: when true, cancelling ends the whole process instead of
	 * just closing the dialog.
	 */
	public UpdateDialog(Context context,Version version,Boolean isUpdate) {
		super(context);
		this.version=version;
		this.context=context;
		this.isUpdate=isUpdate;
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		// Requesting no title must happen before any content is set, and setContentView only runs
		// later in onCreate, so this order holds.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.getAttributes().gravity = Gravity.CENTER;
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		// Views must be looked up before initData attaches listeners and fills in the text.
		initView();
		initData();
	}

	private void initData() {
		btn_update.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_open.setOnClickListener(this);
		try {
			tv_code.setText("版本"+version.getVersionCode()+":");
			// The introduction arrives URL-encoded and is decoded as UTF-8; the encoding exception
			// is only logged, leaving the layout's text unchanged.
			tv_content.setText(URLDecoder.decode(version.getIntroduction(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_code = (TextView) findViewById(R.id.tv_code);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_open = (Button) findViewById(R.id.btn_open);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (isUpdate) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}else{
				dismiss();
			}
			break;
		case R.id.btn_update:
			// While downloading, the update and cancel buttons are hidden so a second download or
			// a cancel cannot start; handler message 3 shows them again on failure.
			progressBar.setVisibility(View.VISIBLE);
			tv_progress.setVisibility(View.VISIBLE);
			btn_update.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			// The network work runs off the calling thread; on success the installer is launched
			// straight from this worker thread, and on a null result a message 3 is posted.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					file = downloadFile(version);
					if (file!=null) {
						openFile(file);
					} else {
						mProgressHandler.sendEmptyMessage(3);
					}
				}
			}).start();
			
			Toast.makeText(context, "开始更新", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_open:
			// file is only set after a successful download, so until then this button does
			// nothing.
			if (file!=null) {
				openFile(file);
			}
			break;
		default:
			break;
		}
	}

	private void openFile(File file) {
		Intent intent = new Intent();
		// NEW_TASK lets startActivity work when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);    
		// The APK MIME type makes the system offer the package installer for the file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");    
		context.startActivity(intent);
	}

	protected File downloadFile(Version version) {
		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// getName keeps only the last path segment, so "dir/game.apk" becomes "game.apk";
			// empty, "." and ".." names are rejected with null.
			String fileName = new File(version.getApkName()).getName();
			if (fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")) {
				return null;
			}
			String path = App.NetworkConstant.savePath;
			// The stored URL is percent-encoded and is decoded here before use.
			String url = URLDecoder.decode(version.getUrl(),"UTF-8");
			File saveDir  = new File(path);
			if(!saveDir.exists()){  

				// mkdir creates only the last directory level, so the parent of savePath must
				// already exist.
				saveDir.mkdir();  

			} 
			// Path and name are joined as plain strings, so savePath is expected to end with a
			// separator.
			File file = new File( path + fileName);
			URL apkUrl = new URL(url);
			connection = (HttpURLConnection)apkUrl.openConnection();
			connection.setConnectTimeout(20 * 1000);
			connection.setRequestMethod("GET");
			// Any status other than 200 skips the copy and falls through to the null return, which
			// the caller turns into message 3.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int total = connection.getContentLength();
				is = connection.getInputStream();  
				fos = new FileOutputStream(file); 
				int len = 0;
				byte []buffer = new byte[1024];
				int downloaded = 0;
				while ((len=is.read(buffer))!=-1) {
					fos.write(buffer, 0, len);
					downloaded+=len;
					// Progress is reported after each chunk of at most 1024 bytes.
					setProgress(downloaded,total);
				}
				fos.flush();
				is.close();
				fos.close();
				connection.disconnect();
				Message message = new Message();
				message.what = 2;
				// Message 2 swaps in the open button before the file is returned.
				mProgressHandler.sendMessage(message);
				return file;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.close(is);
			Utils.close(fos);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}
	/**
	 * Created with no Looper argument, this Handler binds to the thread that constructs the
	 * dialog, so handleMessage runs there and can touch views; message 1 carries downloaded and
	 * total bytes in arg1 and arg2.
	 */
	Handler mProgressHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Bytes are divided by 1024 twice to get megabytes, e.g. 3,145,728 of 10,485,760
				// gives 3.0 and 10.0 before Utils.double2Decimal formats them to one place.
				tv_progress.setText(new StringBuilder().append(Utils.double2Decimal((double)msg.arg1/1024/1024, 1)).append("MB/").append(Utils.double2Decimal((double)msg.arg2/1024/1024, 1)).append("MB").toString());
				break;
			case 2:
				btn_update.setVisibility(View.GONE);
				btn_cancel.setVisibility(View.GONE);
				btn_open.setVisibility(View.VISIBLE);
				break;
			case 3:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				btn_update.setVisibility(View.VISIBLE);
				btn_cancel.setVisibility(View.VISIBLE);
			default:
				break;
			}
		}
	};
	/**
	 * Example: 5,242,880 of 10,485,760 bytes gives 524,288,000 / 10,485,760 = 50 percent.
	 */
	private void setProgress(int downloaded, int total) {
		// long arithmetic keeps the percentage correct for files above ~21 MB
		progressBar.setProgress((int) (downloaded*100L/total));
		Message message = new Message();
		message.what = 1;
		message.arg1 = downloaded;
		message.arg2 = total;
		mProgressHandler.sendMessage(message);
	}
}
