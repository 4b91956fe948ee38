/*
 * Lists GiftPackInfo entries as item_package rows, each with an icon, name, introduction and a
 * button. setData supplies the list that getCount, getItem and getView read, and getData returns
 * that same list. Each button is tagged with its row position and wired to the listener passed to
 * setClick, so that listener can find the pack by position. The adapter itself handles no clicks.
 */
package com.torlevel.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.GiftPackInfo;

import java.util.List;

public class GiftPackAdapter extends ArrayAdapter<GiftPackInfo> {
	private Context context;
	ViewHolder holder;
	private List<GiftPackInfo> giftPackInfos;

	public GiftPackAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reads the list directly, so setData has to be called before the adapter is shown.
		return giftPackInfos.size();
	}

	@Override
	public GiftPackInfo getItem(int position) {
		return giftPackInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<GiftPackInfo> giftPackInfos) {
		this.giftPackInfos = giftPackInfos;
	}

	public List<GiftPackInfo> getData() {
		return giftPackInfos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftPackInfo giftPackInfo = giftPackInfos.get(position);
		// A new row inflates item_package and keeps its views in a ViewHolder tag; recycled rows
		// fetch that holder instead of searching the views again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_package, null);
			holder.iv_package = (ImageView) convertView
					.findViewById(R.id.iv_package);
			holder.btn_gift_pack = (Button) convertView
					.findViewById(R.id.btn_gift_pack);
			holder.tv_package_name = (TextView) convertView
					.findViewById(R.id.tv_package_name);
			holder.tv_package_content = (TextView) convertView
					.findViewById(R.id.tv_package_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon loads through the shared Volley loader, showing ic_launcher while loading and
		// game_icon if the request fails.
		App.mImageLoader.get(
				giftPackInfo.getIcon(),
				ImageLoader.getImageListener(holder.iv_package,
						R.drawable.ic_launcher, R.drawable.game_icon));
		holder.tv_package_name.setText(giftPackInfo.getName());
		holder.tv_package_content.setText(giftPackInfo.getIntroduction());
		// The position tag lets the shared listener tell which pack's button was pressed.
		holder.btn_gift_pack.setTag(position);
		holder.btn_gift_pack.setOnClickListener(click);
		return convertView;
	}

	/**
	 * getView reads this on every bind, so it has to be set before rows are shown for their
	 * buttons to respond.
	 */
	private OnClickListener click;

	/**
	 * @return the click
	 */
	public OnClickListener getClick() {
		return click;
	}

	/**
	 * @param click
	 *            the click to set
	 */
	public void setClick(OnClickListener click) {
		this.click = click;
	}

	private class ViewHolder {
		private ImageView iv_package;
		private TextView tv_package_name;
		private TextView tv_package_content;
		private Button btn_gift_pack;
	}
}
