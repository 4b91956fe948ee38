/*
 * Bottom-anchored dialog that shares a game, an invitation, a lottery page or a red packet page to
 * WeChat friends or timeline, QQ or Weibo. The constructor fixes the share type and the game
 * details. onCreate creates the Weibo API, then binds the option views and creates the WeChat API.
 * A click on an option first loads the logged-in user into the user field, and the lottery and red
 * packet paths read that field to build a link with the DES-encoded username. Each channel has a
 * code that goes into its link, 1 and 2 for WeChat, 3 for QQ and 4 for Weibo, and each path stores
 * a record that begins with the type in a static App field before it sends.
 */
package com.torlevel.assistant.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.MyWalletActivity;
import com.torlevel.assistant.model.Users;
import com.torlevel.assistant.qqapi.QQShareActivity;
import com.torlevel.assistant.util.AccessTokenKeeper;
import com.torlevel.assistant.util.CodecUtil;
import com.torlevel.assistant.util.Utils;

public class ShareTypeDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Share type codes compared with shareType; for any other value every share path leaves the
	 * link empty or unset.
	 */
	private int SHARE_INVITE = 0;
	private int SHARE_GAME = 1;
	private int SHARE_LOTTERY = 2;
	private int SHARE_RED = 3;
	private Context context;
	private IWXAPI api;
	private Button btn_cancel;
	private Users user;
	private StringBuffer webPageUrl;
	private String gameName;
	private String downloadUrl;
	private LinearLayout ll_wx_friend;
	private LinearLayout ll_wx_friend_circle;
	private LinearLayout ll_qq;
	private LinearLayout ll_weibo;
	private LinearLayout ll_message;
	/** 微博实例对象 */
	private IWeiboShareAPI mWeiboShareAPI;
	private Tencent mTencent;
	/** 微博授权验证对象 */
	private AuthInfo mAuthInfo;
	/** 微博登录验证实例对象 */
	private SsoHandler mSsoHandler;
	private int shareType;
	private String iconUrl;

	public ShareTypeDialog(Context context, int shareType, String gameName,
			String downloadUrl, String iconUrl) {
		super(context);
		this.context = context;
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		// The window is marked not focusable, so it still receives touches but does not take key
		// input or focus.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setGravity(Gravity.BOTTOM);
		this.context = context;
		this.shareType = shareType;
		this.gameName = gameName;
		this.downloadUrl = downloadUrl;
		this.iconUrl = iconUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_type);
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		// 注册应用到微博
		mWeiboShareAPI.registerApp();
		// The Weibo API is created and registered before the views are bound, so it exists by the
		// time any option can be clicked.
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		ll_wx_friend = (LinearLayout) findViewById(R.id.ll_wx_friend);
		ll_wx_friend_circle = (LinearLayout) findViewById(R.id.ll_wx_friend_circle);
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		ll_wx_friend.setOnClickListener(this);
		ll_wx_friend_circle.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		ll_weibo.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	private void initData() {
		// This WeChat API instance is later used by shareWX from its worker thread.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		webPageUrl = new StringBuffer();
		webPageUrl.append("http://share-host.example/recommend.jsp?type=recommendRegister");
	}

	@Override
	public void onClick(View v) {

		// Cancel closes the dialog at once without a database lookup; every other option needs a
		// logged-in user, held in the user field for the share helpers.
		if (v.getId() == R.id.btn_cancel) {
			doDismiss();
			return;
		} else {
			user = App.daoManager.getUserDao().findSelected();
		}

		// With no logged-in user nothing is shared, since the lottery and red packet links are
		// built from the username.
		if (user == null) {
			Toast.makeText(context, "请先登录后再进行分享", Toast.LENGTH_SHORT).show();
			doDismiss();
			return;
		}

		switch (v.getId()) {
		case R.id.ll_wx_friend:
			shareWX("1", shareType);
			break;
		case R.id.ll_wx_friend_circle:
			shareWX("2", shareType);
			break;
		case R.id.ll_qq:
			shareQQ(shareType);
			break;
		case R.id.ll_weibo:
			shareWeiBo(shareType);
			break;
		case R.id.ll_message:
			Toast.makeText(context, "该功能暂未开放", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * shareWXType is the WeChat channel code: 1 sends to a chat session and 2 to the timeline, and
	 * the same code is written into the link so each link carries its channel.
	 */
	private void shareWX(final String shareWXType, final int type) {
		/**
		 * 微信分享线程
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {

				// 初始化一个WXWebpageObject，填写url
				WXWebpageObject webpage = new WXWebpageObject();

				// 用WXWebpageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webpage);
				Bitmap bmp = null;

				// 获取分享信息
				String[] infos = Utils.getShareInfo(context, type, gameName,
						downloadUrl);
				// infos holds the title at index 0 and the description at index 1; the QQ and
				// Weibo paths use the same pair.
				msg.title = infos[0];
				msg.description = infos[1];

				// 游戏,好友固定
				if (type == SHARE_GAME) {
					// 设置分享的url
					webpage.webpageUrl = Utils.getShareUrl(shareWXType);
					// Game shares use the remote icon at iconUrl as the thumbnail, while the other
					// types use the launcher icon.
					bmp = Utils.getHttpBitmap(iconUrl);
				} else if (type == SHARE_INVITE) {
					webpage.webpageUrl = Utils.getShareUrl(shareWXType);
					bmp = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ic_launcher);
					// 时时彩分享
				} else if (type == SHARE_LOTTERY) {

					// Builds the link from the shareType_url format with a page key, the
					// DES-encoded username and the channel code; a timeline lottery share, for
					// example, fills in hoursOfLottery, the encoded name and 2.
					webpage.webpageUrl = String.format(context.getResources()
							.getString(R.string.shareType_url),
							"hoursOfLottery",
							CodecUtil.DES(user.getUsername(), true),
							shareWXType);
					bmp = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ic_launcher);
				}
				// 分享红包
				else if (type == SHARE_RED) {

					webpage.webpageUrl = String.format(context.getResources()
							.getString(R.string.shareType_url), "tthb",
							CodecUtil.DES(user.getUsername(), true),
							shareWXType);

					bmp = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ic_launcher);
				}
				// 设置缩略图
				msg.thumbData = Utils.bmpToByteArray(bmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = Utils.buildTransaction("webpage");
				req.message = msg;

				// 分享好友,游戏使用固定链接
				if (type == SHARE_GAME || type == SHARE_INVITE) {

					// Records type, channel and link joined by dashes; a game share to the
					// timeline, for example, gives 1-2- followed by getShareUrl("2"). The link is
					// computed again with the same arguments used above.
					App.shareInfo = new StringBuilder(String.valueOf(type))
							.append("-").append(shareWXType).append("-")
							.append(Utils.getShareUrl(shareWXType)).toString();
				}
				// 分享时时彩
				else if (type == SHARE_LOTTERY) {
					App.shareInfo = new StringBuilder(String.valueOf(type))
							.append("-")
							.append(shareWXType)
							.append("-")
							.append(String.format(
									context.getResources().getString(
											R.string.shareType_url),
									"hoursOfLottery",
									CodecUtil.DES(user.getUsername(), true),
									shareWXType)).toString();

				}
				// 分享红包
				else if (type == SHARE_RED) {
					App.shareInfo = new StringBuilder(String.valueOf(type))
							.append("-")
							.append(shareWXType)
							.append("-")
							.append(String.format(
									context.getResources().getString(
											R.string.shareType_url), "tthb",
									CodecUtil.DES(user.getUsername(), true),
									shareWXType)).toString();
				}

				// 朋友
				if (shareWXType.equals("1")) {
					// Any channel code other than 1 or 2 leaves scene at the request's default
					// value.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					// 朋友圈
				} else if (shareWXType.equals("2")) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}
				// The request is sent to WeChat from this worker thread, and then the dialog is
				// closed.
				api.sendReq(req);
				doDismiss();
			}
		}).start();

	}

	// WeiBo分享
	private void shareWeiBo(int type) {

		// 微博授权信息
		mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
				"http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write");
		// context must be an Activity, because it is cast here and again when the request is sent;
		// any other Context type throws ClassCastException.
		mSsoHandler = new SsoHandler((Activity) context, mAuthInfo);
		// Authorization is started but not awaited: the share request below is sent right away,
		// and the listener only saves a token if authorization completes.
		mSsoHandler.authorizeClientSso(new AuthListener());
		// 初始化微博的分享消息
		SendMultiMessageToWeiboRequest request = Utils.sendMultiMessage(
				getTextObj(type), getWebpageObj(type));
		// 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest((Activity) context, request);

	}

	private WebpageObject getWebpageObj(int type) {
		WebpageObject mediaObject = new WebpageObject();
		String[] infos = Utils.getShareInfo(context, type, gameName,
				downloadUrl);

		// Each media object gets a freshly generated GUID as its identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = infos[0];
		mediaObject.description = infos[1];
		mediaObject.defaultText = "趣玩盒";
		String url = "";
		Bitmap bitmap;
		// 游戏分享
		if (type == SHARE_GAME) {
			url = Utils.getShareUrl("4");
			mediaObject.actionUrl = url;
			// Falls back to the bundled Weibo icon when the remote icon cannot be loaded; the
			// other types always use that bundled icon.
			bitmap = Utils.getHttpBitmap(iconUrl);
			if (bitmap == null)
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_sina_weibo);
			mediaObject.setThumbImage(bitmap);

		}

		else if (type == SHARE_INVITE) {
			url = Utils.getShareUrl("4");
			mediaObject.actionUrl = url;
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_sina_weibo);
			mediaObject.setThumbImage(bitmap);
		}
		// 时时彩分享
		else if (type == SHARE_LOTTERY) {
			url = String.format(
					context.getResources().getString(R.string.shareType_url),
					"hoursOfLottery", CodecUtil.DES(user.getUsername(), true),
					"4");
			mediaObject.actionUrl = url;
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_sina_weibo);
			mediaObject.setThumbImage(bitmap);
		}
		// 红包分享
		else if (type == SHARE_RED) {

			url = String.format(
					context.getResources().getString(R.string.shareType_url),
					"tthb", CodecUtil.DES(user.getUsername(), true), "4");
			mediaObject.actionUrl = url;
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_sina_weibo);
			mediaObject.setThumbImage(bitmap);
		}
		// Records the type and the link, e.g. an invite share gives 0- followed by
		// getShareUrl("4"); an unknown type gives its number, a dash and an empty link.
		App.WBShare = new StringBuilder(String.valueOf(type)).append("-")
				.append(url).toString();
		return mediaObject;
	}

	private TextObject getTextObj(int type) {
		// For a type outside 0 to 3 none of the branches runs, so the text stays unset.
		TextObject textObject = new TextObject();
		if (type == SHARE_GAME) {
			textObject.text = "趣玩盒游戏分享";
		} else if (type == SHARE_INVITE) {
			textObject.text = "趣玩盒好友分享";
		} else if (type == SHARE_LOTTERY) {
			textObject.text = "趣玩盒时时彩分享";
		} else if (type == SHARE_RED) {
			textObject.text = "趣玩盒红包分享";
		}
		return textObject;
	}

	/**
	 * 微博认证授权回调类
	 */
	class AuthListener implements WeiboAuthListener {
		private Oauth2AccessToken mAccessToken;

		@Override
		public void onComplete(Bundle values) {
			// Parses the token from the result bundle and saves it through AccessTokenKeeper; the
			// cancel and error callbacks below do nothing.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);

			// 保存 Token 到 SharedPreferences
			AccessTokenKeeper.writeAccessToken(context, mAccessToken);
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {

		}
	}

	private void shareQQ(final int type) {
		// 获取分享信息
		Users user = App.daoManager.getUserDao().findSelected();
		Bundle params = new Bundle();
		String[] infos = Utils
				.getShareInfo(context, type, gameName, downloadUrl);
		String url = "";
		// Every type uses iconUrl as the image and the same title and summary; only targetUrl
		// differs, and it carries channel code 3 for QQ.
		params.putInt("req_type", 1);
		params.putString("title", infos[0]);
		params.putString("summary", infos[1]);
		params.putString("appName", "趣玩盒客户端");
		params.putString("imageUrl", iconUrl);
		if (type == SHARE_GAME) {
			url = Utils.getShareUrl("3");
			params.putString("targetUrl", url);
		} else if (type == SHARE_INVITE) {
			url = Utils.getShareUrl("3");
			params.putString("targetUrl", url);
		} else if (type == SHARE_LOTTERY) {
			url = String.format(
					context.getResources().getString(R.string.shareType_url),
					"hoursOfLottery", CodecUtil.DES(user.getUsername(), true),
					"3");
			params.putString("targetUrl", url);
		} else if (type == SHARE_RED) {
			url = String.format(
					context.getResources().getString(R.string.shareType_url),
					"tthb", CodecUtil.DES(user.getUsername(), true), "3");
			params.putString("targetUrl", url);
		}
		// Records the type and the link joined by a dash, e.g. 2- followed by the lottery link, or
		// the type and a dash alone when no branch matched.
		App.QQShare = new StringBuilder(String.valueOf(type)).append("-")
				.append(url).toString();
		// QQShareActivity receives the params as separate extras, plus the share type under the
		// type key.
		Intent intent = new Intent(context, QQShareActivity.class);
		intent.putExtras(params);
		intent.putExtra("type", type);
		context.startActivity(intent);
		doDismiss();
	}

	/**
	 * 隐藏对话框
	 */
	public void doDismiss() {

		// For invite shares this also closes the invite dialog held statically by
		// MyWalletActivity, so that dialog must be non-null whenever shareType is SHARE_INVITE.
		if (shareType == SHARE_INVITE)
			MyWalletActivity.mInviteFriendDialog.dismiss();
		dismiss();
	}

	@Override
	protected void onStop() {
		if (mTencent != null) {
			mTencent.releaseResource();
		}
	}
}
