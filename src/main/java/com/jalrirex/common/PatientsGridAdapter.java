/*
 * Feeds a grid of patient entries: setList supplies the data and the inflater, and getView builds
 * or reuses one cell per entry, showing the user name and disease name and handing the entry's
 * image string and the cell's background layout to BgView.
 */
package com.jalrirex.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrirex.bean.PatientsGridInfo;
import com.jalrirex.jalrirex.R;
import com.jalrirex.view.BgView;

import java.util.List;

public class PatientsGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<PatientsGridInfo> list;

	public PatientsGridAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Must run before the grid queries the adapter; until then list and mInflater are null.
	 */
	public void setList(List<PatientsGridInfo> list) {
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
		// Inflates a cell only when no recycled view is given; the holder stored as the tag saves
		// repeated findViewById lookups on reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.patients_gridview_detail_item, null);
			holder = new GridHolder();
			holder.diseaseName = (TextView) convertView.findViewById(R.id.TextView_diseaseName);
			holder.userName = (TextView) convertView.findViewById(R.id.TextView_username);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		PatientsGridInfo patientsGridInfo = list.get(position);
		// A null entry leaves a recycled cell showing its previous texts.
		if (patientsGridInfo != null) {
			holder.userName.setText(patientsGridInfo.getUserName());
			holder.diseaseName.setText(patientsGridInfo.getDiseaseName());
			new BgView(context, patientsGridInfo.getStrImg(),
					(RelativeLayout) convertView
							.findViewById(R.id.RelativeLayout_bg_img));
		}
		return convertView;
	}

	
	private class GridHolder {
		ImageView appImage;
		TextView diseaseName;
		TextView userName;
	}
}
