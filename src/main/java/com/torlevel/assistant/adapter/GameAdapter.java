/*
 * Shows GameInfo entries as item_game rows with icon, name, size and download count, introduction,
 * and a download button whose background follows the game's download state. getView binds each
 * row, cancels any icon load still pending on a recycled row, and attaches a fresh
 * DownloadClickListener on every bind. Tapping the row body runs onClick, which opens GameActivity
 * for that game's package. When the host is "MpActivity", binding also stores the row position on
 * the game and writes it through the shared game DAO, so each bind in that mode touches the
 * database.
 */
package com.torlevel.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.GameActivity;
import com.torlevel.assistant.listener.DownloadClickListener;
import com.torlevel.assistant.model.GameInfo;
import com.torlevel.assistant.util.download.ContentValue;

import java.util.List;

public class GameAdapter extends ArrayAdapter<GameInfo> implements
		OnClickListener, ContentValue {

	private Context context;
	/**
	 * Set in the constructor and replaceable by setData. getData returns this same list reference,
	 * so changes made through it are seen by later getView and onClick calls.
	 */
	private List<GameInfo> gameInfos;
	/**
	 * Reassigned on every getView call and used only within that call.
	 */
	ViewHolder holder;
	/**
	 * Compared with "MpActivity" to choose which arguments the download listener gets.
	 */
	private String activityType;

	public GameAdapter(Context context, int resource, List<GameInfo> list,
			String activityType) {
		super(context, resource);
		this.context = context;
		this.gameInfos = list;
		this.activityType = activityType;
	}

	@Override
	public int getCount() {
		return gameInfos.size();
	}

	@Override
	public GameInfo getItem(int position) {
		return gameInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<GameInfo> gameInfos) {
		this.gameInfos = gameInfos;
	}

	public List<GameInfo> getData() {
		return gameInfos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameInfo gameInfo = gameInfos.get(position);
		// A new row inflates item_game and caches its views in a ViewHolder tag; a recycled row
		// reuses that holder, including its pending icon request.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_game, null);
			holder.rl_item_game = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_game);
			holder.view_item_game = (View) convertView
					.findViewById(R.id.view_item_game);
			holder.rl_item_game_ad = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_game_ad);
			holder.iv_item_game_ad = (ImageView) convertView
					.findViewById(R.id.iv_item_game_ad);
			holder.btn_item_download = (Button) convertView
					.findViewById(R.id.btn_item_download);
			holder.iv_game_icon = (ImageView) convertView
					.findViewById(R.id.iv_game_icon);
			holder.tv_game_name = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			holder.tv_size_downloadtime = (TextView) convertView
					.findViewById(R.id.tv_size_downloadtime);
			holder.tv_game_content = (TextView) convertView
					.findViewById(R.id.tv_game_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon loads through the shared Volley loader. ic_launcher shows while loading and
		// game_icon if the request fails. A recycled row may still be waiting for another game's icon.
		if (holder.iconRequest != null) {
			holder.iconRequest.cancelRequest();
		}
		holder.iconRequest = App.mImageLoader.get(
				gameInfo.getGameIcon(),
				ImageLoader.getImageListener(holder.iv_game_icon,
						R.drawable.ic_launcher, R.drawable.game_icon));
		holder.tv_game_name.setText(gameInfo.getGameName());
		// The home_size_downloadtime resource is a format pattern that takes the size first and
		// then the download count.
		holder.tv_size_downloadtime
				.setText(String.format(
						context.getResources().getString(
								R.string.home_size_downloadtime),
						gameInfo.getSize(), gameInfo.getDownloadTimes()));
		holder.tv_game_content.setText(gameInfo.getIntroduction());
		// Maps download state codes to button art: 0 and 8 show download, 2 open, 3, 5 and 13
		// continue, 4 and 7 pause, and 6 install. Unlisted codes keep whatever background the
		// recycled row had.
		switch (gameInfo.getDownloadState()) {
		case 0:
			holder.btn_item_download
					.setBackgroundResource(R.drawable.btn_download);
			break;
		case 2:
			holder.btn_item_download.setBackgroundResource(R.drawable.btn_open);
			break;
		case 3:
			holder.btn_item_download
					.setBackgroundResource(R.drawable.btn_continue);
			break;
		case 4:
			holder.btn_item_download
					.setBackgroundResource(R.drawable.btn_pause);
			break;
		case 5:
			holder.btn_item_download
					.setBackgroundResource(R.drawable.btn_continue);
			break;
		case 6:
			holder.btn_item_download
					.setBackgroundResource(R.drawable.btn_install);
			break;
		case 7:
			holder.btn_item_download
					.setBackgroundResource(R.drawable.btn_pause);
			break;
		case 8:
			holder.btn_item_download
					.setBackgroundResource(R.drawable.btn_download);
			break;
		case 13:
			holder.btn_item_download
					.setBackgroundResource(R.drawable.btn_continue);
			break;
		default:
			break;
		}

		// The row's tag is its list position, which onClick uses to look the game up in gameInfos.
		holder.rl_item_game.setTag(position);
		holder.rl_item_game.setOnClickListener(this);
		// The tag is the holder's toString with "-0" appended, giving each row view's button its
		// own string tag.
		holder.btn_item_download.setTag(holder + "-0");
		// In MpActivity mode, the position is saved as the game's secondpId and persisted by
		// package name before the listener is built. The listener then gets the pId queried for
		// that package and the game's own pId.
		if (activityType.equals("MpActivity")) {
			gameInfo.setSecondpId(position);
			App.daoManager.getGameDao().updateSecondPIdByPackageName(gameInfo);
			holder.btn_item_download.setOnClickListener(new DownloadClickListener(
					gameInfo,
					holder.btn_item_download,
					App.daoManager.getGameDao().queryPIdByPackageName(
							gameInfo.getGamePackageName()), gameInfo.getpId(),
					context, "GameAdapter"));
		} else {
			// Outside MpActivity, the listener gets the list position and the fixed value 9999 in
			// those two argument slots.
			holder.btn_item_download.setOnClickListener(new DownloadClickListener(
					gameInfo, holder.btn_item_download, position, 9999,
					context, "GameAdapter"));
		}

		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout rl_item_game;
		private View view_item_game;
		private RelativeLayout rl_item_game_ad;
		private ImageView iv_item_game_ad;
		private Button btn_item_download;
		private ImageView iv_game_icon;
		private TextView tv_game_name;
		private TextView tv_size_downloadtime;
		private TextView tv_game_content;
		private ImageLoader.ImageContainer iconRequest;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_item_game:
			// The position tag set in getView indexes gameInfos at click time, not at bind time.
			GameInfo info = gameInfos.get(Integer.parseInt(v.getTag()
					.toString()));
			context.startActivity(new Intent(context, GameActivity.class)
					.putExtra("gamePackageName", info.getGamePackageName()));
			break;

		default:
			break;
		}
	}
}
