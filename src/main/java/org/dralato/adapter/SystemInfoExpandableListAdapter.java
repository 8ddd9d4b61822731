/*
 * Backs the System tab's expandable list with two parallel lists, section titles and HTML bodies,
 * matched by index. Each group has a single child: the body at the same index, rendered through
 * Html.fromHtml into a reused TextView.
 */
package org.dralato.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * System tab's list: one group per section title, whose single child is the section's HTML text.
 */
public class SystemInfoExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mCtx;
	/**
	 * The title at index i and the body at index i form one section. The content list needs at
	 * least as many entries as there are sections, or getChild and getChildView throw.
	 */
	private ArrayList<String> mDataSections;
	private ArrayList<String> mDataContent;

	public SystemInfoExpandableListAdapter(Context ctx, ArrayList<String> sections, ArrayList<String> content) {
		mCtx = ctx;
		mDataSections = sections;
		mDataContent = content;
	}

	/**
	 * Returns the list that was passed in, not a copy, so changes made through it show in the
	 * adapter.
	 */
	public ArrayList<String> getmDataContent() {
		return mDataContent;
	}

	@Override
	public int getGroupCount() {
		return mDataSections.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every section has exactly one child, so childPosition is always 0, and getChild ignores
		// it.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataSections.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDataContent.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mCtx).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		((TextView) convertView).setText(mDataSections.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Bodies hold markup such as bold labels and <br /> breaks, so they are parsed rather than
		// shown raw. The root of simple_list_item_1 is a single TextView, which makes the cast
		// below valid.
		if (convertView == null)
			convertView = LayoutInflater.from(mCtx).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(Html.fromHtml(mDataContent.get(groupPosition)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
