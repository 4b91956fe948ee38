/*
 * Fills a ListView with the user's prizes, binding name, log date, icon and a claim button per
 * row. Rows are recycled through a ViewHolder stored in the view's tag, and a pending icon request
 * from the row's previous prize is cancelled before a new one starts. The prize status string
 * decides the button: only status "0" leaves it enabled, tagged with id and type, and wired to the
 * listener from setClick; statuses "2", "3" and "4" disable and grey it. setData must come before
 * the list asks for rows, as myPrizes starts null.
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
import com.torlevel.assistant.model.MyPrize;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyPrizeAdapter extends ArrayAdapter<MyPrize> { // ListView适配器管理类

	/**
	 * Holds only the holder of the row bound last; reassigned on each getView call.
	 */
	ViewHolder holder; // 建立控件的空间容器

	private List<MyPrize> myPrizes; // 存放列表中所有奖品对象信息
	
	private View.OnClickListener click; // 申明对所有menu的全局点击事件
	
	private Context context;

	public MyPrizeAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.context=context;
	}

	@Override
	public int getCount() {
		return myPrizes.size();
	}

	@Override
	public MyPrize getItem(int position) {
		return myPrizes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so they shift whenever the list changes.
		return position;
	}

	/**
	 * Stores the list as given without notifying the list view; call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<MyPrize> myPrizes) {
		this.myPrizes = myPrizes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyPrize myPrize = myPrizes.get(position); // 获得列表中当前奖品对象信息
		
		if (convertView == null) {
			holder = new ViewHolder(); // 建立一个ViewHolder对象持有该View
			convertView = View.inflate(context, R.layout.item_my_prize, null);
			// Locate the ViewHolder's Object using ViewHolder.
			holder.iv_my_prize = (ImageView) convertView.findViewById(R.id.iv_my_prize);
			holder.btn_my_prize = (Button) convertView.findViewById(R.id.btn_my_prize);
			holder.tv_my_prize_name = (TextView) convertView.findViewById(R.id.tv_my_prize_name);
			holder.tv_my_prize_time = (TextView) convertView.findViewById(R.id.tv_my_prize_time);
			// Put the ViewHolder Object the View to keep for subsequent retrieval.
			convertView.setTag(holder);
		} else {
			// Get the View bundled together from ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// myprize_name is a format string taking the prize name.
		holder.tv_my_prize_name.setText(String.format(context.getResources().getString(R.string.myprize_name),myPrize.getName())); 
		// Only the part before the first space of the log time is shown, so a value with date and
		// time separated by a space shows the date alone; a value without a space is shown whole.
		holder.tv_my_prize_time.setText(String.format(context.getResources().getString(R.string.myprize_time),myPrize.getLogTime().split(" ")[0]));
		// A recycled row may still be waiting for another prize's icon.
		if (holder.iconRequest != null) {
			holder.iconRequest.cancelRequest();
		}
		holder.iconRequest = App.mImageLoader.get(
				myPrize.getIcon(),
				ImageLoader.getImageListener(holder.iv_my_prize,
						R.drawable.ic_launcher, R.drawable.game_icon));// 设置本地默认图片
		
		// Status is compared as a string, so a null status throws; values other than "0", "2", "3"
		// and "4" leave the button's text, state and background as the recycled row had them.
		if(myPrize.getStatus().equals("0")){
			holder.btn_my_prize.setText("领取");//0:可领取 2:已领取 3:领取失败 4:发放中
			// The tag joins id and type with a hyphen, e.g. id 7 and type 1 give "7-1", letting
			// the shared listener tell which prize to claim.
			holder.btn_my_prize.setTag(myPrize.getId()+"-"+myPrize.getType()); // 根据唯一性设置该menu对应的tag
			holder.btn_my_prize.setEnabled(true);
			// The listener is only attached here; in the other branches the button is disabled, so
			// a listener left from recycling receives no clicks.
			holder.btn_my_prize.setOnClickListener(click); // 设置所有menu的点击监听事件
			holder.btn_my_prize.setBackgroundResource(R.drawable.bg_corner_50);
		} else if(myPrize.getStatus().equals("2")){
			holder.btn_my_prize.setText("已领");
			holder.btn_my_prize.setEnabled(false);
			holder.btn_my_prize.setBackgroundResource(R.drawable.bg_corner_gray_50);
		} else if(myPrize.getStatus().equals("3")){
			holder.btn_my_prize.setText("领取失败");
			holder.btn_my_prize.setEnabled(false);
			holder.btn_my_prize.setBackgroundResource(R.drawable.bg_corner_gray_50);
		} else if(myPrize.getStatus().equals("4")){
			holder.btn_my_prize.setText("发放中");
			holder.btn_my_prize.setEnabled(false);
			holder.btn_my_prize.setBackgroundResource(R.drawable.bg_corner_gray_50);
		}
		
		return convertView; // 返回所设置的View
	}

	private class ViewHolder {
		private ImageView iv_my_prize; // 申明在ListView中的商品图
		private Button btn_my_prize; // 申明在ListView中的领取按钮
		private TextView tv_my_prize_name, tv_my_prize_time; // 申明在ListView中的商品名称以及领取时间
		/**
		 * The icon request started for this row, cancelled when the row is reused for another
		 * prize.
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
