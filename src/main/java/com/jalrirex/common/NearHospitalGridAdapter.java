/*
 * Shows one grid cell per doctor, holding the doctor's name, and reuses a cell view whenever the
 * grid passes one back.
 */
package com.jalrirex.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrirex.bean.NearHospitalGridInfo;
import com.jalrirex.jalrirex.R;

import java.util.List;

/**
 * Grid adapter for a hospital's doctors. setList has to run before the first getCount or getView.
 */
public class NearHospitalGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<NearHospitalGridInfo> list;

	public NearHospitalGridAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<NearHospitalGridInfo> list) {
		this.list = list;
		// getView depends on the inflater fetched here, not in the constructor.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The position is the id, so ids change whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled view; a recycled cell just gets new text.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.nearhospital_gridview_detail_item, null);
		((TextView) convertView.findViewById(R.id.TextView_itemText)).setText(list.get(position).getDoctorName());
		return convertView;
	}
}
