package com.torlevel.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlevel.assistant.R;
import com.torlevel.assistant.model.GameInfo;

import java.util.List;

/**
 * Type-ahead suggestions of saved game names for the search screen. Each name view carries the
 * game name as its tag, which the listener from setClick reads.
 */
public class SearchAdapter extends ArrayAdapter<GameInfo> {

	private Context context;
	private List<GameInfo> gameInfos; // 搜索到的游戏
	private View.OnClickListener click; // 所有联想词的点击事件

	public SearchAdapter(Context context, int resource, List<GameInfo> list) {
		super(context, resource);
		this.context = context;
		this.gameInfos = list;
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

	public void setClick(View.OnClickListener click) {
		this.click = click;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		GameInfo gameInfo = gameInfos.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_search, null);
			holder.tv_search_name = (TextView) convertView.findViewById(R.id.tv_search_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_search_name.setText(gameInfo.getGameName());
		// The listener puts the tag into the search box.
		holder.tv_search_name.setTag(gameInfo.getGameName());
		holder.tv_search_name.setOnClickListener(click);
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_search_name; // 联想的游戏名称
	}
}
