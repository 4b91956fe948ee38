/*
 * Builds the advertising carousel for a screen from an asynchronous ad-list request and sizes
 * title bars in proportion to the screen height in LauncherActivity.resolution. AdGalleryView
 * finds the carousel container and issues the request. On success it stores the ads and listener
 * in static fields, adds the carousel layout to the container and routes each click by the ad's
 * numeric type to a web page, lottery or login, a main tab or a game detail screen. The static
 * fields hold only the latest call's state, so a second screen's call replaces the first one's
 * ads. titleSizeInit is independent and only touches views of the given layout.
 */
package com.torlevel.assistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.GameActivity;
import com.torlevel.assistant.activity.H5GameActivity;
import com.torlevel.assistant.activity.LauncherActivity;
import com.torlevel.assistant.activity.LoginActivity;
import com.torlevel.assistant.activity.LotteryActivity;
import com.torlevel.assistant.activity.MainActivity;
import com.torlevel.assistant.listener.AdGalleryListener;
import com.torlevel.assistant.model.AdvertisementInfo;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.network.AppRequest.AppRequestListener;
import com.torlevel.assistant.view.AdGallery;

import java.util.List;

public class ViewUtil {

	public static AdGalleryListener adGalleryListener; //轮播控件的监听器
	static AdGallery adGallery; //图片轮播控件
	static List<AdvertisementInfo> advertisementInfos;//广告信息集合
	/**
	 * Static, so each AdGalleryView call overwrites it; the success callback uses its own captured
	 * copy instead.
	 */
	static RelativeLayout adContainer;	
	static RelativeLayout.LayoutParams galleryParams;
	/**
	 * 广告轮播图片控件
	 * @param layout 具体哪个布局
	 * @param activityType otherActivity:从别的界面点击，化身推荐
	 */
	public static void AdGalleryView(final Context context,View layout,final String activityType) {
		// 得到控件
		adGallery = (AdGallery) layout.findViewById(R.id.adGallery);
		adContainer = (RelativeLayout) layout.findViewById(R.id.ad_container);
		final RelativeLayout container = adContainer; // this screen's, though a later call reassigns the field
		// The callbacks run when the request completes; on failure nothing is added, so the
		// container stays empty.
		new AppRequest(context, new AppRequestListener() {
			// 获得广告的小图标的请求成功的回调函数
			@SuppressWarnings("unchecked")
			@Override
			public void appRequestSuccess(Object obj) {
				// 强制转换
				advertisementInfos = (List<AdvertisementInfo>) obj;
				adGalleryListener = new AdGalleryListener(context,advertisementInfos, 4000, true);
				// 将广告的布局放入到轮播控件的容器中
				container.addView(adGalleryListener.getLayout());
				// 得到广告轮播控件
				adGallery = adGalleryListener.getAdGallery();
				/*
				 * 监听广告轮播控件的点击事件，根据数据库中返回的广告内容类型，跳转到对应的界面
				 * 
				 */
				adGallery.setOnItemClickListener(new OnItemClickListener() {
					// 点击广告
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// 得到广告内容的类型
						int type = Integer
								.parseInt(advertisementInfos
										.get(position
												% advertisementInfos
														.size())
										.getType());
						// 判断点击图片轮播控件跳转到哪个界面
						switch (type) {
						// Every case reads the ad at position % size, so a gallery position beyond
						// the list wraps back to an ad; with 3 ads, position 7 reads index 1. Type
						// 1 opens the ad's content URL in H5GameActivity, packed in a bundle under
						// the "info" extra.
						case 1:// 跳转到H5界面
						{
							Bundle bundle = new Bundle();
							bundle.putString("type", "ad");// 标识是广告类型
						    bundle.putString("titleName", "介绍");
							bundle.putString("url",
									advertisementInfos
											.get(position
													% advertisementInfos
															.size())
											.getContentUrl());
							context.startActivity(new Intent(
									context,
									H5GameActivity.class)
									.putExtra("info", bundle));
						}
							break;
						case 2:// 跳转到H5界面
							Utils.goH5Activity(context);
							break;
						case 3:// 跳转到抽奖界面
						{	//判断用户是否登录
							// A selected user record counts as logged in; without one the click
							// goes to login instead of the lottery.
							if(App.daoManager.getUserDao().findSelected() != null){
								context.startActivity(new Intent(context,LotteryActivity.class).putExtra("type", "ViewUtil"));
							}else{
								context.startActivity(new Intent(context,LoginActivity.class));
							}
						}break;
						// When called from another screen, that activity is finished first so the
						// main screen's tab host shows, then tab 2 is selected; context must be an
						// Activity in that case.
						case 4:// 跳转到开服界面
						{	if(activityType.equals("otherActivity")){
							((Activity) context).finish();
							}
							MainActivity.main_tabhost.setCurrentTab(2);
						}
							break;
						case 5:// 跳转到游戏详情界面
						{	//根据广告信息中的游戏id来从数据库中查找对应的游戏详情信息
							// Looks up the game by the ad's id; if no row matches, the click does
							// nothing.
							GameInfo info = App.daoManager.getGameDao().queryById(advertisementInfos.get(position % advertisementInfos.size()).getId());
							if(info!=null){
							Bundle b = new Bundle();
							b.putString("gameName", info.getGameName());
							b.putString("introduction", info.getIntroduction());
							b.putString("gameIcon",info.getGameIcon());
							b.putString("size", info.getSize());
							b.putString("downloadTimes", info.getDownloadTimes());
							b.putString("id", info.getId());
							b.putString("comment", info.getComment());
							b.putString("downloadUrl", info.getDownloadUrl());
							b.putString("gameDevelopers", info.getGameDevelopers());
							b.putString("gameOfflineTime", info.getGameOfflineTime());
							b.putString("gameOnlineTime", info.getGameOnlineTime());
							b.putString("gamePackageName", info.getGamePackageName());
							b.putString("gameShortName", info.getGameShortName());
							b.putString("gameType", info.getGameType());
							b.putString("gameTypeName", info.getGameTypeName());
							b.putString("giftPackList", info.getGiftPackList());
							b.putString("originalUrl",info.getOriginalUrl());
							b.putString("recommended", info.getRecommended());
							b.putString("size", info.getSize());
							b.putString("starLevel", info.getStarLevel());
							b.putString("userType", info.getUserType());		
							b.putString("userTypeName", info.getUserTypeName());
							b.putString("versions", info.getVersions());
							b.putString("vote", info.getVote());
							b.putString("vote_1", info.getVote_1());
							b.putString("vote_2", info.getVote_2());
							//根据包名查询position
							b.putString("position", App.daoManager.getGameDao().queryPIdByPackageName(info.getGamePackageName())+"");
							b.putString("downloadState", info.getDownloadState().toString());
							context.startActivity(new Intent(context,GameActivity.class).putExtras(b));
							}
						}
							break;
						case 6:// 跳转到游戏库的界面
						{
							// Same finish rule as type 4; the tab switch is skipped when tab 3 is
							// already current.
							if (activityType.equals("otherActivity")) {
								((Activity) context).finish();
							}
							if (MainActivity.main_tabhost
									.getCurrentTab() != 3) {
								MainActivity.main_tabhost
										.setCurrentTab(3);
							}
						}
							break;
						default:
							break;
						}
					}
				});
				// Carousel height is a quarter of resolution[1]; with 1920 it is 480 pixels. It is
				// applied after the listener's layout is in the container.
				galleryParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) (LauncherActivity.resolution[1] * 0.25));
				adGallery.setLayoutParams(galleryParams);
			}
			// 获得广告的小图标的请求失败的回调函数
			@Override
			public void appRequestFailed(String errorMsg) {
			}
		}).adListRequest("adPositionId","appInfoAd");
		
	}
	
	/**
	 * 自定义titile控件的size
	 * @param context
	 * @param layout
	 * @param titleType
	 * @param titleName
	 */
	@SuppressWarnings("deprecation")
	public static void titleSizeInit(Context context ,View layout,int titleType,String titleName,boolean isHasBackBtn,boolean isHasShareBtn) {
		// Title height scales 200 pixels per 2560 of resolution[1]; for example 1920 gives 150.
		// The same params object is shared by every bar set here.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,(int)(LauncherActivity.resolution[1] * 200/2560.0));
		// Types 0 and 3 use the normal title bar; 3 also gives the download bar the same height.
		// Types other than 0 to 3 change nothing.
		if (titleType == 0 || titleType ==3) {
				RelativeLayout rl_normal_title = (RelativeLayout) layout.findViewById(R.id.rl_normal_title);
			TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_title.setText(titleName);
			// Back and share icons are only hidden when not wanted, never made visible, so
			// otherwise they keep the layout's own visibility.
			if(!isHasBackBtn){
				ImageView iv_back = (ImageView) layout.findViewById(R.id.iv_back);
				iv_back.setVisibility(View.GONE);
			}
			if (!isHasShareBtn) {
				ImageView iv_share = (ImageView) layout.findViewById(R.id.iv_share);
				iv_share .setVisibility(View.GONE);
			}
					
			rl_normal_title.setLayoutParams(lp);
			rl_normal_title.setVisibility(View.VISIBLE);
			
			if (titleType == 3) {
				//给下载的控件也设置相关属性
				RelativeLayout rl_download_title = (RelativeLayout) layout.findViewById(R.id.rl_download_title);
				rl_download_title.setLayoutParams(lp);
			}
		} else if (titleType == 1) {
			LinearLayout ll_title = (LinearLayout) layout.findViewById(R.id.ll_title);
			ll_title.setLayoutParams(lp);
			ll_title.setVisibility(View.VISIBLE);
		}else if (titleType ==2) {
			RelativeLayout rl_search_title = (RelativeLayout) layout.findViewById(R.id.rl_search_title);
			rl_search_title.setLayoutParams(lp);
			rl_search_title.setVisibility(View.VISIBLE);
		}
	}

}
