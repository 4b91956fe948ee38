/*
 * Daily sign-in screen that shows a calendar, three lottery gift slots and the user's prize
 * history, all loaded from the server for the user chosen by App.daoManager's user dao. onCreate
 * binds the views, and onResume runs a full sign-state query each time the screen comes back,
 * which fills the calendar and gift slots and then chains the prize list request. Signing today or
 * re-signing a past day posts the user's username and ticket, marks the calendar cell itself and
 * then runs a partial query that only refreshes the month and day-count texts. Gift buttons draw
 * from the slot's lottery id, and tv_myprize opens MyPrizeActivity.
 */
package com.torlevel.assistant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.adapter.GameAdapter;
import com.torlevel.assistant.adapter.LikeGameAdapter;
import com.torlevel.assistant.adapter.SearchAdapter;
import com.torlevel.assistant.dao.GameDao;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.model.HotGameInfo;
import com.torlevel.assistant.model.MobileAppInfo;
import com.torlevel.assistant.model.RecommendGameInfo;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.sqlite.FinalDB;
import com.torlevel.assistant.util.ViewUtil;
import com.torlevel.assistant.view.MyLinearLayout;
import com.torlevel.assistant.view.SearchEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他--搜索
 * */
@SuppressLint("ResourceAsColor")
public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener{
	/**
	 * Modes passed to doSearch: TYPE_EDIT_TEXT shows name suggestions in lv_search, while
	 * TYPE_LISTVIEW shows full game rows in lv_search_game and hides the suggestions.
	 */
	private int TYPE_EDIT_TEXT = 0;
	private int TYPE_LISTVIEW = 1;
	/**
	 * Values apkStatus takes while marking one result; 0 means neither installed nor downloaded,
	 * and only then is a download task's state copied onto the item.
	 */
	private int APK_ALREADY_INSTALLED = 1;
	private int APK_ALREADY_DOWNLOADED = 2;
	private SearchEditText et_search;
	private ImageView iv_search;
	private GameDao dao;
	private ListView lv_search;
	/**
	 * Current results; each non-blank search points this at the dao's new list, so the adapters
	 * receive it through setData rather than keeping the list they were built with.
	 */
	private List<GameInfo> gameInfos;
	private SearchAdapter searchAdapter;
	private LinearLayout search_ll;
	private ListView lv_search_game;
	private MyLinearLayout ll_search_hot;
	private List<HotGameInfo> hotGameInfos;
	private GameAdapter gameAdapter;
	private GridView gv_search_games;
	private List<RecommendGameInfo> recommendGameInfos;
	private LikeGameAdapter likeGameAdapter;
	/**
	 * Scratch state for one game during marking, reset to 0 before each item.
	 */
	private int apkStatus;
	private FinalDB db;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initData();
	}
	
	/**
	 * 初始化界面
	 * */
	private void initView() {
		// 改变头部显示。
		ViewUtil.titleSizeInit(SearchActivity.this, getWindow().getDecorView(), 2, "", true, false);
		// 集成广告控件进入所有界面
		ViewUtil.AdGalleryView(SearchActivity.this, getWindow().getDecorView(), "otherActivity");

		et_search = (SearchEditText) findViewById(R.id.et_search);
		lv_search = (ListView) findViewById(R.id.lv_search);
		search_ll = (LinearLayout) findViewById(R.id.search_ll);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		lv_search_game = (ListView) findViewById(R.id.lv_search_game);
		ll_search_hot = (MyLinearLayout) findViewById(R.id.ll_search_hot);
		gv_search_games = (GridView) findViewById(R.id.gv_search_games);
		
		// The watcher also fires on setText, so filling the box from code starts a suggestion
		// search as well.
		et_search.addTextChangedListener(this);

		iv_search.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 *  
	 * */
	private void initData() {
		dao = App.daoManager.getGameDao();
		// Download tasks are read from the download.db file in the app's database directory.
		db = new FinalDB(this, getDatabasePath("download.db").getAbsolutePath());
		//搜索的界面
		gameInfos = new ArrayList<GameInfo>();
		searchAdapter = new SearchAdapter(this, 0, gameInfos);
		gameAdapter = new GameAdapter(this, 0, gameInfos, "SearchActivity");
		lv_search.setAdapter(searchAdapter);
		lv_search_game.setAdapter(gameAdapter);
		
		//请求hot布局的网络数据
		AppRequest hotAppRequest = new AppRequest(this, new AppRequest.AppRequestListener(){
			@Override
			public void appRequestSuccess(Object obj){
				hotGameInfos = (List<HotGameInfo>) obj;
				// Each hot game becomes a rounded text chip in ll_search_hot that fills the search
				// box with its name when tapped.
				for(final HotGameInfo hotGameInfo : hotGameInfos){
					TextView tv_hot_game = new TextView(SearchActivity.this);
					tv_hot_game.setText(hotGameInfo.getGameInfo().getGameName());
					tv_hot_game.setBackgroundResource(R.drawable.bg_corner_gray_50);
					tv_hot_game.setPadding(20, 1, 20, 1);
					tv_hot_game.setTextColor(getResources().getColor(android.R.color.black));
					tv_hot_game.setTextSize(14);
					ll_search_hot.addView(tv_hot_game);
					tv_hot_game.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// setText fires afterTextChanged, which first runs a suggestion
							// search; the list search that follows then leaves the full game list
							// showing.
							et_search.setText(hotGameInfo.getGameInfo().getGameName());
							doSearch(TYPE_LISTVIEW);
						}
					});
				}
				// The height is fixed at 200 px once all hot names are added.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
				ll_search_hot.setLayoutParams(lp);
			}
			@Override
			public void appRequestFailed(String errorMsg){
				
			}
		});
		hotAppRequest.hotGameListRequest("topSearchByAll");
		
		//请求我可能喜欢的游戏的网络数据
		AppRequest recommendAppRequest = new AppRequest(this, new AppRequest.AppRequestListener(){
			@Override
			public void appRequestSuccess(Object obj){
				recommendGameInfos = (List<RecommendGameInfo>) obj;
				likeGameAdapter = new LikeGameAdapter(SearchActivity.this, 0);
				likeGameAdapter.setData(recommendGameInfos);
				gv_search_games.setAdapter(likeGameAdapter);
				//设置游戏的點擊事件--先通过接口设置全局的text点击
				likeGameAdapter.setClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//查出点击的item的位置数据
						int position = Integer.parseInt(v.getTag().toString());
						startActivity(new Intent(SearchActivity.this, GameActivity.class).putExtra("gamePackageName", recommendGameInfos.get(position).getGameInfo().getGamePackageName()));
					}
				});
			}
			@Override
			public void appRequestFailed(String errorMsg){
				
			}
		});
		// The second entry of LauncherActivity.resolution is sent with the request as a string.
		recommendAppRequest.likeGameListRequest("recommendedType", "" + LauncherActivity.resolution[1]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			doSearch(TYPE_LISTVIEW);
			break;

		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit, typed or set from code, refreshes the suggestions.
		doSearch(TYPE_EDIT_TEXT);

	}
	
	/**
	 * 搜索
	 *  
	 * */
	private void doSearch(final int type){
		// Blankness is tested on the trimmed text, but the dao search and the task lookup receive
		// the untrimmed text, so "  abc" is searched with its leading spaces.
		if (!et_search.getText().toString().trim().equals("")) {
			gameInfos.clear();
			gameInfos = dao.searchByGameName(et_search.getText().toString());
			List<GameInfo> tasks = db.vagueFindItemsByWhereAndWhereValue("gameName", et_search.getText().toString(), GameInfo.class, "downloadtask", null);
			// Marking is skipped only when no download task matches, nothing has been downloaded
			// and nothing is installed; the items then keep the states the dao returned.
			if(!(tasks.size() == 0&&App.allDownloadApkName.size()==0&&App.mobileAppInfos.size()==0)){
				for(GameInfo item : gameInfos){
					// 每个游戏单独判断安装/下载状态
					apkStatus = 0;
					for(final MobileAppInfo mobileAppInfo:App.mobileAppInfos){
						if(mobileAppInfo.getPackageName().equals(item.getGamePackageName())){
							item.setDownloadState(2);
							apkStatus = APK_ALREADY_INSTALLED;
							break;
						}
					}
					if(apkStatus!=APK_ALREADY_INSTALLED){
						for(String apkName:App.allDownloadApkName){
							// The file name is the last path segment of the download URL, e.g.
							// "a/b/game.apk" splits to ["a","b","game.apk"] and "game.apk" is
							// compared with each downloaded apk name.
							String[] temp = item.getDownloadUrl().split("/");
							if(apkName.equals(temp[temp.length-1])){
								item.setDownloadState(6);
								apkStatus = APK_ALREADY_DOWNLOADED;
								break;
							}
						}
					}
					// Task state is copied unless installed or a downloaded file matched; tasks are found by a
					// vague gameName lookup, so only an equal name counts, and the first such task
					// wins.
					if(apkStatus==0){
						for(GameInfo task:tasks){
							if(task.getGameName().equals(item.getGameName())){
								item.setDownloadState(task.getDownloadState());
								break;
							}
						}
					}
				}
				// A game with a live download item shows and acts on that item, as on 首页.
				for (int i = 0; i < gameInfos.size(); i++) {
					// Keyed by package name; when a live item exists it replaces the dao copy in
					// the list, so the state marked above is dropped for that game.
					GameInfo live = App.downloads.getDownloadItems().get(gameInfos.get(i).getGamePackageName());
					if (live != null) {
						gameInfos.set(i, live);
					}
				}
			}
			// Puts the cursor at the trimmed length: for "abc" that is 3, the end, but leading
			// spaces make it land before the end.
			et_search.setSelection(et_search.getText().toString().trim().length());
			if (gameInfos.size() > 0) {
				search_ll.setVisibility(View.VISIBLE);
				// Suggestion mode: names go to lv_search, and tapping one runs a list search for
				// it.
				if (type == TYPE_EDIT_TEXT) {
					lv_search.setVisibility(View.VISIBLE);
					lv_search_game.setVisibility(View.GONE);
					searchAdapter.setData(gameInfos);
					//通过接口设置全局的text点击
					searchAdapter.setClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tapped view's tag holds the game name, which then goes through
							// the same setText-then-list-search path as a hot chip.
							et_search.setText(v.getTag().toString());
							doSearch(TYPE_LISTVIEW);
						}
					});
					searchAdapter.notifyDataSetChanged();
				} else if (type == TYPE_LISTVIEW) {
					lv_search_game.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.GONE);
					gameAdapter.setData(gameInfos);
					gameAdapter.notifyDataSetChanged();
				}
			} else {
				// No match hides the results area and shows a short hint.
				Toast.makeText(SearchActivity.this,
						getString(R.string.search_result_none_hint),
						Toast.LENGTH_SHORT).show();
				search_ll.setVisibility(View.GONE);
			}

		} else {
			// Blank input empties the list and hides the results area without notifying either
			// adapter.
			gameInfos.clear();
			search_ll.setVisibility(View.GONE);
		}
	}

}
