/*
 * Shows recommended games as item_game_like tiles with an icon and name, both taken from each
 * RecommendGameInfo's nested GameInfo. setData supplies the list. getView binds a tile, tags its
 * container with the row position, and passes clicks to the listener given through setClick. The
 * adapter's own onClick matches no view, so tile clicks only reach the external listener.
 */
package com.torlevel.assistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.RecommendGameInfo;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class LikeGameAdapter extends ArrayAdapter<RecommendGameInfo> implements
		OnClickListener {

	private Context context;
	private List<RecommendGameInfo> recommendGameInfos;
	ViewHolder holder;

	public LikeGameAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reads the list directly, so setData must run before the adapter is attached.
		return recommendGameInfos.size();
	}

	@Override
	public RecommendGameInfo getItem(int position) {
		return recommendGameInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<RecommendGameInfo> recommendGameInfos) {
		this.recommendGameInfos = recommendGameInfos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendGameInfo recommendGameInfo = recommendGameInfos.get(position);
		// A new tile inflates item_game_like and stores its ViewHolder as the tag; a recycled tile
		// reads that holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_game_like, null);
			holder.ll_item_game_like = (LinearLayout) convertView
					.findViewById(R.id.ll_item_game_like);
			holder.iv_item_game_like = (ImageView) convertView
					.findViewById(R.id.iv_item_game_like);
			holder.tv_item_game_like_name = (TextView) convertView
					.findViewById(R.id.tv_item_game_like_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon and name both come through getGameInfo, so each RecommendGameInfo needs a non-null
		// nested GameInfo. The icon shows ic_launcher while loading and game_icon on failure.
		App.mImageLoader.get(
				recommendGameInfo.getGameInfo().getGameIcon(),
				ImageLoader.getImageListener(holder.iv_item_game_like,
						R.drawable.ic_launcher, R.drawable.game_icon));
		holder.tv_item_game_like_name.setText(recommendGameInfo.getGameInfo()
				.getGameName());

		// The container is tagged with the position so the external listener can find the
		// recommended game with getItem.
		holder.ll_item_game_like.setTag(position);
		holder.ll_item_game_like.setOnClickListener(click);
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout ll_item_game_like;
		private ImageView iv_item_game_like;
		private TextView tv_item_game_like_name;
	}

	/**
	 * Listener for tile taps, read during getView. Tiles bound before setClick keep the listener
	 * that was set at their bind.
	 */
	private OnClickListener click;
	
	/**
	 * @return the click
	 */
	public OnClickListener getClick() {
		return click;
	}

	
	/**
	 * @param click the click to set
	 */
	public void setClick(OnClickListener click) {
		this.click = click;
	}


	@Override
	public void onClick(View v) {
		// Only a default branch exists, so every click falls through with no action.
		switch (v.getId()) {
		default:
			break;
		}

	}

}
