/*
 * Feeds a grid of personal menu items: setList supplies the items and the inflater, and getView
 * builds or reuses a cell per item, sets its name, and picks an icon by position. The icon depends
 * only on where an item sits in the list, so reordering the list changes which icon each name
 * gets.
 */
package com.jalrirex.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrirex.bean.PersonalGridInfo;
import com.jalrirex.jalrirex.R;

import java.util.List;

public class PersonalGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<PersonalGridInfo> list;

	public PersonalGridAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before the grid asks for counts or views, since list and mInflater stay null
	 * until then.
	 */
	public void setList(List<PersonalGridInfo> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		// New cells are inflated only when nothing is recycled; the holder kept as the tag caches
		// the name view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.personal_gridview_detail_item,
					null);
			holder = new GridHolder();
			holder.appName = (TextView) convertView.findViewById(R.id.TextView_itemText);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		PersonalGridInfo AppInfo = list.get(position);
		if (AppInfo != null) {
			
			holder.appName.setText(AppInfo.getName());
			// Positions 0 to 4 map to fixed drawables in order: message, friend, collection,
			// clock, share; other positions get no background set here.
			if (position==0) {
				ImageView Image_itemImage=(ImageView) convertView.findViewById(R.id.ImageView_itemImage);
				Image_itemImage.setBackgroundResource(R.drawable.message);
			}
			if (position==1) {
				ImageView Image_itemImage=(ImageView) convertView.findViewById(R.id.ImageView_itemImage);
				Image_itemImage.setBackgroundResource(R.drawable.friend);
			}
			if (position==2) {
				ImageView Image_itemImage=(ImageView) convertView.findViewById(R.id.ImageView_itemImage);
				Image_itemImage.setBackgroundResource(R.drawable.collection);
			}
			if (position==3) {
				ImageView Image_itemImage=(ImageView) convertView.findViewById(R.id.ImageView_itemImage);
				Image_itemImage.setBackgroundResource(R.drawable.comm_clock);
			}
			if (position==4) {
				ImageView Image_itemImage=(ImageView) convertView.findViewById(R.id.ImageView_itemImage);
				Image_itemImage.setBackgroundResource(R.drawable.share);
			}
		}
		return convertView;
	}

	
	private class GridHolder {
		ImageView appImage;
		TextView appName;
	}
}
