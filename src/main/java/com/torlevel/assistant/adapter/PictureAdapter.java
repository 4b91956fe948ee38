/*
 * Builds the views for a strip of advertisement pictures, sized from the screen dimensions in
 * LauncherActivity.resolution. It is not an Android Adapter, only shaped like one, so its caller
 * must call getView for each position itself. Each view is reused through a ViewHolder in its tag;
 * every picture but the last gets a wider box and right-hand padding as a gap, and each image is
 * fetched through the shared Volley loader with local placeholders.
 */
package com.torlevel.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.activity.LauncherActivity;
import com.torlevel.assistant.model.AdvertisementInfo;

import java.util.List;

public class PictureAdapter {
	private ViewHolder holder;// 建立控件的空间容器

	private List<AdvertisementInfo> gamePictures;// 存放轮播图对象的集合
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Set on every getView call before it is read, so its value only matters within one bind.
	 */
	private float widthRatio;

	public PictureAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// setData must be called first, as gamePictures starts null.
		return gamePictures.size();
	}

	public Object getItem(int position) {
		return gamePictures.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setData(List<AdvertisementInfo> gamePictures) {
		this.gamePictures = gamePictures;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AdvertisementInfo gamePicture = gamePictures.get(position);
		if (convertView == null) {
			holder = new ViewHolder(); // 建立一个ViewHolder对象持有该View
			convertView = mInflater.inflate(R.layout.item_picture, parent,
					false);
			// Locate the ViewHolder's Object using ViewHolder.
			holder.iv_item_pic = (ImageView) convertView
					.findViewById(R.id.iv_item_pic);
			convertView.setTag(holder);// Put the ViewHolder Object the View to
										// keep for subsequent retrieval.
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 除最后一张外，图片右侧留出间距
		if (position != gamePictures.size() - 1) {
			// With resolution[0] at 720 this box is (int)(720 × 0.4027777) = 289 wide and the
			// padding is (int)14.99997 = 14, both cut down by the int cast.
			widthRatio = 0.4027777F;
			holder.iv_item_pic.setPadding(0, 0,
					(int) (LauncherActivity.resolution[0] * 0.0208333), 0);
		} else {
			// The last picture gets no padding; at 720 wide its box is (int)274.99997 = 274.
			widthRatio = 0.3819444F;
			holder.iv_item_pic.setPadding(0, 0, 0, 0);
		}
		// Height comes from resolution[1]; at 1280 it is exactly 410.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (LauncherActivity.resolution[0] * widthRatio),
				(int) (LauncherActivity.resolution[1] * 0.3203125));
		App.mImageLoader.get(
				gamePicture.getPicutureUrl(),
				ImageLoader.getImageListener(holder.iv_item_pic,
						R.drawable.ic_launcher, R.drawable.game_icon));// 设置本地默认图片

		// New layout params are applied on each bind, since a reused view may still carry the
		// sizes of another position.
		holder.iv_item_pic.setLayoutParams(lp);
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_item_pic;// 申明轮播图对象
	}
}
