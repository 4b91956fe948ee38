/*
 * Shows the selected user's account details and lets the user change the avatar, open the
 * nickname, phone-binding and password screens, or log out. An avatar change runs as a chain of
 * activity results. The photo dialog starts the camera (PHOTOGRAPH) or the gallery (PHOTOZOOM),
 * either result goes to the crop screen, and the crop result (PHOTORESULT) is encoded as a string
 * and uploaded. After a successful upload the string is cached in AssistantPreferences, and
 * onResume decodes that cache as Base64 to draw the avatar each time the screen returns.
 */
package com.torlevel.assistant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.DeviceInfo;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.tools.AssistantPreferences;
import com.torlevel.assistant.util.ImageUtil;
import com.torlevel.assistant.util.Utils;
import com.torlevel.assistant.util.ViewUtil;
import com.torlevel.assistant.view.CircleImageView;
import com.torlevel.assistant.view.Photo_Dialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserSettingActivity extends BaseActivity {
	
	private CircleImageView setting_avatar;
	private TextView tv_username,tv_nickname,tv_bindPhone;
	private AssistantPreferences preferences;	

	/*******************头像设置*********************/
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESULT = 3;// 结果
	/**
	 * Passed to setResult after a successful logout, so the screen that started this one receives
	 * it as the result code.
	 */
	public static final int LOGIN_OUT = 101;//退出登陆
	
	/**
	 * Set when the camera is launched and read again in onActivityResult to find the saved photo,
	 * so both places must build the same path.
	 */
	private String imageName;
	private File mFile;
	/**
	 * Holds the cropped bitmap so the upload callback can show and cache it once the request
	 * succeeds.
	 */
	private Bitmap mPhoto;

	private Photo_Dialog menuWindow; // 弹出框
	private DeviceInfo deviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		preferences = new AssistantPreferences(this);
		deviceInfo = new DeviceInfo(this);
		initView();
	}
	
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.setting_button_change_avatar:

			// The photo dialog opens only when a user is selected; otherwise a toast appears and
			// the login screen opens.
			if(App.daoManager.getUserDao().findSelected() != null){
				menuWindow = new Photo_Dialog(this, itemsOnClick);
				menuWindow.showAtLocation(this.findViewById(R.id.ll_main),
			         Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}else{
			    Toast.makeText(UserSettingActivity.this, "请先登录后再执行操作", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(UserSettingActivity.this, LoginActivity.class));
			}
			break;
		case R.id.setting_nickname://昵称
			
			isLogin(ReviseNickNameActivity.class, "");
			break;
		case R.id.setting_bind_phone://绑定手机号码
			
			isLogin(BindPhoneActivity.class, "");
			break;
		case R.id.setting_change_password://修改登录密码
			
			isLogin(ForgetPasswordActivity.class, "");
			break;
		case R.id.setting_button_logout:
			
			if(App.daoManager.getUserDao().findSelected() != null){
				// The logout request carries the device's IMEI and ICCID; local state changes only
				// in the success callback.
				new AppRequest(this, new AppRequest.AppRequestListener() {
					
					@Override
					public void appRequestSuccess(Object obj) {
						
						// Marks the stored user row, keyed by the saved phone content, with
						// islogin set to "1". It then clears the cached avatar, password and phone
						// so nothing of the old account is left for onResume to show.
						App.daoManager.getUserDao().updateByUsername(preferences.getPhoneContent(), "islogin", "1");
						preferences.setImage("");
						preferences.setPasswordContent("");
						preferences.setPhoneContent("");
						UserSettingActivity.this.setResult(LOGIN_OUT);
						Toast.makeText(UserSettingActivity.this, "登出成功", Toast.LENGTH_SHORT).show();
						UserSettingActivity.this.finish();
					}				
					@Override
					public void appRequestFailed(String errorMsg) {
						
					}
				}).LogoutRequest(deviceInfo.getImei(), deviceInfo.getIccid());	
			}else{
			    Toast.makeText(UserSettingActivity.this, "请先登录后再执行操作", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(UserSettingActivity.this, LoginActivity.class));
			}
			break;
		}
	}
	/***
	 * change photo
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		private Intent intent;
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// The leading "/" is needed because onActivityResult appends imageName directly to
				// the storage directory path. Names have one-second resolution, so two photos
				// taken within the same second reuse the same file.
				imageName = "/" + getStringToday() +  ".jpg";
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);				
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imageName)));
				startActivityForResult(intent, PHOTOGRAPH);
				break;
			case R.id.btn_pick_photo:
				intent = new Intent(
						Intent.ACTION_PICK, null);
				// Picks from the shared image collection; the chosen URI comes back in the result
				// data under PHOTOZOOM.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");	
				startActivityForResult(intent, PHOTOZOOM);
				break;
			default:
				break;
			}
		}
	};
	
	private void initView() {
		
		ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0, "账号设置", true, false);
		
		setting_avatar = (CircleImageView) findViewById(R.id.setting_avatar);		
		tv_username = (TextView) findViewById(R.id.setting_tv_username);
		tv_nickname = (TextView) findViewById(R.id.setting_tv_nickname);
		tv_bindPhone = (TextView) findViewById(R.id.setting_tv_bind_phone);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so edits made in the nickname or phone screens appear when the
		// user returns.
		if(App.daoManager.getUserDao().findSelected() != null){
			Users user = App.daoManager.getUserDao().findSelected();
			
			tv_username.setText(user.getUsername());
			tv_nickname.setText(user.getNickname());		
			// The bind-phone field is filled with the username value.
			tv_bindPhone.setText(user.getUsername());
			String imageString = preferences.getImage();
			if (imageString != null && !imageString.equals("")) {  //有些用户没有登录过，图片SharedPreferences没有数据
				// The cached avatar string is decoded from Base64 to bytes and then to a bitmap; a
				// null or empty cache falls back to the launcher icon.
				byte[] byteArray = Base64.decode(imageString, Base64.DEFAULT);
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
				Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream);
				setting_avatar.setImageBitmap(bitmap);
			}else{
				setting_avatar.setImageResource(R.drawable.ic_launcher);
			}
		}	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This check comes before the null test on data because the camera writes to the file
		// given as EXTRA_OUTPUT. imageName rebuilds the same path that was built when the camera
		// was launched.
		if(requestCode == PHOTOGRAPH && resultCode == RESULT_OK) {
			mFile = new File(Environment.getExternalStorageDirectory()
					+ imageName);
			startPhotoZoom(Uri.fromFile(mFile));
		}
		if (data == null) {
			return;
		}
		// A gallery pick returns the image URI in data, and that URI goes straight to cropping.
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		if (requestCode == PHOTORESULT) {
			
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop was started with return-data set to true, so the cropped bitmap arrives
				// in the "data" extra.
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				mPhoto = photo;
				
				final String content = ImageUtil.Bitmap2String(mPhoto);
				
				// The upload is tried only when a network connection exists; otherwise a toast
				// asks the user to check it and nothing is saved.
				if (Utils.isNetworkConnected(this)) {
					
					AppRequest mAppRequest = new AppRequest(this, new AppRequest.AppRequestListener() {
							
						@Override
						public void appRequestSuccess(Object obj) {
							
							// The avatar view and the preference cache change only in the success
							// callback, so a failed upload leaves the old avatar in place.
							setting_avatar.setImageBitmap(mPhoto);
							String image = ImageUtil.Bitmap2String(mPhoto);
							preferences.setImage(image);
						}
						@Override
						public void appRequestFailed(String errorMsg) {
							
							Log.i("headPortrait", errorMsg);
						}
					});
					// Sends the username, the field name "headPortrait", the encoded image and the
					// user's ticket.
					mAppRequest.UserSetting_ImageRequest(App.daoManager.getUserDao().findSelected().getUsername(), "headPortrait", content,  App.daoManager.getUserDao().findSelected().getTicket());
				}else{
					
					Toast.makeText(this, getString(R.string.usermodify_check_network_status), Toast.LENGTH_SHORT).show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/*
	 *以当前系统时间为头像进行命名
	 * */
	@SuppressLint("SimpleDateFormat")
	public static String getStringToday() {
		// Produces a 14-digit timestamp to the second, which the camera path uses as the photo
		// file name.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(currentTime);
	}
	public void startPhotoZoom(Uri uri) {
		// The crop frame is fixed at 1:1, and the result returns under PHOTORESULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		// The crop screen is asked for a 64 by 64 pixel output, which becomes the bitmap that is
		// uploaded and cached.
		intent.putExtra("outputX", 64);// 输出图片大小
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT);
	}
}
