/*
 * Feeds an ExpandableListView from caller-built rows: group i owns the child list children.get(i),
 * so both lists must stay the same length and order. Each row view is inflated from the row's
 * layout, then every RowContent is matched to a view by id and filled according to its
 * ConstantUtils type.
 */
package com.jalrirex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrirex.common.ConstantUtils;
import com.jalrirex.jalrirex.R;

import java.util.List;

/**
 * Expandable list whose rows are inflated from each ListRow's layout, with each RowContent bound by its
 * view id and ConstantUtils type.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<ListRow> groups;
	/**
	 * Index-aligned with groups; getChildrenCount and getChild fail for a group that has no entry
	 * here.
	 */
	private List<List<ListRow>> children;

	public ExpandableListViewAdapter(Context context, List<ListRow> groups, List<List<ListRow>> children) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	public static class ListRow {
		private int rowType;
		private int layout_id;
		private boolean selectable;
		/**
		 * Must be set before the row is shown, since bind iterates over it.
		 */
		private List<RowContent> rowContents;

		public void setRowType(int rowType) {
			this.rowType = rowType;
		}

		public void setLayout_id(int layout_id) {
			this.layout_id = layout_id;
		}

		public void setSelectable(boolean selectable) {
			this.selectable = selectable;
		}

		public void setRowContents(List<RowContent> rowContents) {
			this.rowContents = rowContents;
		}
	}

	public static class RowContent {
		private int layout_id;
		private int type;
		private String text;

		public void setLayout_id(int layout_id) {
			this.layout_id = layout_id;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Inflates a fresh view on every call, so no state carries over between rows; content whose id
	 * is absent from the layout is skipped.
	 */
	private View bind(ListRow row, View convertView, ViewGroup parent, boolean isExpanded) {
		View view = inflater.inflate(row.layout_id, parent, false);
		for (RowContent content : row.rowContents) {
			View item = view.findViewById(content.layout_id);
			if (item == null)
				continue;
			// TEXT content needs a TextView and EXPAND_IMAGE content needs an ImageView; any other
			// pairing is skipped. The image shows expand_arrow24 when the group is open and
			// expand_arrow23 when closed, and children always get the closed arrow because
			// getChildView passes false.
			if (content.type == ConstantUtils.TEXT && item instanceof TextView)
				((TextView) item).setText(content.text);
			else if (content.type == ConstantUtils.EXPAND_IMAGE && item instanceof ImageView)
				((ImageView) item).setImageResource(isExpanded ? R.drawable.expand_arrow24 : R.drawable.expand_arrow23);
		}
		return view;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so ids change when rows move.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups; for example, the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return bind(groups.get(groupPosition), convertView, parent, isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return bind(children.get(groupPosition).get(childPosition), convertView, parent, false);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Only children consult selectable; a group row's flag is never read here.
		return children.get(groupPosition).get(childPosition).selectable;
	}
}
