/*
 * Fills a ListView with mall items: setData hands in the list, getCount and getItem read it
 * directly, and getView binds one row. Rows are recycled through a ViewHolder kept in the view's
 * tag, so every bind resets each widget, cancels the icon request still pending for that row and
 * starts a new one through the shared Volley loader. Each exchange button gets a tag built from
 * the item's id, price and name, and all buttons share the listener passed to setClick.
 */
package com.torlevel.assistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.model.MallInfo;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MallAdapter extends ArrayAdapter<MallInfo> { // ListView适配器管理类

	/**
	 * Only refers to the holder of the row bound last; getView reassigns it on every call.
	 */
	ViewHolder holder; // 建立控件的空间容器

	/**
	 * Stays null until setData is called, so getCount and getView throw before then; items added
	 * through ArrayAdapter's own methods are not counted, since these overrides read this list
	 * instead.
	 */
	private List<MallInfo> mallInfos; // 存放列表中所有商品对象信息
	
	private View.OnClickListener click; // 申明对所有menu的全局点击事件
	
	private Context context;

	public MallAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.context=context;
	}

	@Override
	public int getCount() {
		return mallInfos.size();
	}

	@Override
	public MallInfo getItem(int position) {
		return mallInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when the list is reordered.
		return position;
	}

	/**
	 * The list is stored as given and nothing is notified; the caller must call
	 * notifyDataSetChanged for a shown list to redraw.
	 */
	public void setData(List<MallInfo> mallInfos) {
		this.mallInfos = mallInfos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MallInfo mallInfo = mallInfos.get(position); // 获得列表中当前商品对象信息
		
		if (convertView == null) {
			holder = new ViewHolder(); // 建立一个ViewHolder对象持有该View
			convertView = View.inflate(context, R.layout.item_mall_info, null);
			// Locate the ViewHolder's views using ViewHolder.
			holder.tv_mall_price = (TextView) convertView.findViewById(R.id.tv_mall_price);
			holder.iv_mall = (ImageView) convertView.findViewById(R.id.iv_mall);
			holder.tv_mall_name = (TextView) convertView.findViewById(R.id.tv_mall_name);
			holder.tv_mall_info = (TextView) convertView.findViewById(R.id.tv_mall_info);
			holder.btn_exchange = (Button) convertView.findViewById(R.id.btn_exchange);
			// Put the ViewHolder into the View to keep for subsequent retrieval.
			convertView.setTag(holder);
		} else {
			// Get the View bundled together from ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		// Volley shows ic_launcher while the icon loads and game_icon if the request fails. A
		// recycled row may still be waiting for another item's icon.
		if (holder.iconRequest != null) {
			holder.iconRequest.cancelRequest();
		}
		holder.iconRequest = App.mImageLoader.get(
				mallInfo.getIcon(),
				ImageLoader.getImageListener(holder.iv_mall,
						R.drawable.ic_launcher, R.drawable.game_icon));// 设置本地默认图片
		// The mall_price resource is a format string that receives the price as its only argument.
		holder.tv_mall_price.setText(String.format(context.getResources().getString(R.string.mall_price),mallInfo.getPrice())); // 设置该物品对应的价格（有格式）
		holder.tv_mall_name.setText(mallInfo.getName()); // 设置该物品的名称
		// Remaining stock is total minus sales, e.g. total "100" and sales "30" show 30 sold and
		// 70 left; both must parse as decimal integers or parseInt throws NumberFormatException.
		holder.tv_mall_info.setText(String.format(context.getResources().getString(R.string.mall_info),mallInfo.getSalesNumber(),Integer.parseInt(mallInfo.getTotalNumber())-Integer.parseInt(mallInfo.getSalesNumber()))); // 设置该物品的销量及剩余数量

		// For id 12, price 500 and name Shield the tag is "12-500-Shield", so the click listener
		// can tell which item was pressed from the button alone.
		holder.btn_exchange.setTag(mallInfo.getMallInfoId()+"-"+mallInfo.getPrice()+"-"+mallInfo.getName()); // 根据唯一性设置该menu对应的tag
		// Rows bound before setClick is called keep the earlier listener, which may be null.
		holder.btn_exchange.setOnClickListener(click); // 设置所有menu的点击监听事件
		return convertView; // 返回所设置的View
	}

	private class ViewHolder {
		private TextView tv_mall_price, tv_mall_name, tv_mall_info; // 申明在ListView中的物品价格、名称以及销量信息
		private ImageView iv_mall; // 申明在ListView中的物品图
		private Button btn_exchange; // 申明在ListView中的兑换按钮
		/**
		 * The Volley request last started for this row, kept so a recycled row can cancel it
		 * before loading the next icon.
		 */
		private ImageLoader.ImageContainer iconRequest;
	}
	
	public View.OnClickListener getClick() {
		return click;
	}

	public void setClick(View.OnClickListener click) {
		this.click = click; // 设置所有menu的点击监听事件
	}
}
