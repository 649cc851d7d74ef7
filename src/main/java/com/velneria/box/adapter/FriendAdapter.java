/*
 * Shows friends with their name and a photo fetched over Volley from API.server plus the friend's
 * photo path. A default header image stands in while the photo loads and if it fails. When the
 * adapter is built with isCheck true, each row also shows a checkbox whose state comes from the
 * static isSelected map.
 */
package com.velneria.box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.model.Friend;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 好友列表，isCheck为true时每行带复选框
 */
public class FriendAdapter extends BaseAdapter {
	/**
	 * 各行的选中状态，按行号存放；每次构造时按好友数重置
	 */
	public static HashMap<Integer, Boolean> isSelected;
	private Context context;
	private List<Friend> friends;
	private boolean isCheck;
	private ImageLoader mImageLoader;

	public FriendAdapter(Context context, List<Friend> friends, boolean isCheck) {
		this.context = context;
		this.friends = friends;
		this.isCheck = isCheck;
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
		// Because the map is static, every FriendAdapter reads the one filled by the latest
		// constructor, which holds one false entry for each row index from 0 to size-1.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < friends.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, null);
			holder = new ViewHolder();
			holder.photo = (CircleImageView) convertView.findViewById(R.id.friendPhoto);
			holder.name = (TextView) convertView.findViewById(R.id.friendName);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Friend friend = friends.get(position);
		holder.name.setText(friend.getName());
		mImageLoader.get(API.server + friend.getPhotoPath(), ImageLoader.getImageListener(
				holder.photo, R.drawable.register_header, R.drawable.register_header));
		holder.check.setVisibility(isCheck ? View.VISIBLE : View.GONE);
		// Set on every call, so a recycled row never keeps the check of the row it showed before;
		// an index missing from the map reads as unchecked.
		holder.check.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		/**
		 * Public so that code outside the adapter can reach a row's checkbox through the row's
		 * tag.
		 */
		public CheckBox check;
		CircleImageView photo;
		TextView name;
	}
}
