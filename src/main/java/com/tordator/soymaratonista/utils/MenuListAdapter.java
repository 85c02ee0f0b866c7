/*
 * Backs the drawer ListView with a growing list of DrawerEntry rows. Entries are appended with
 * addSeparatorItem, which tells the list to redraw. Rows are never removed or reordered, and each
 * row's id is its position. getView reuses a recycled row view when it gets one, and otherwise
 * inflates the platform's activated single-line item, whose root is a TextView that the cast
 * relies on.
 */
package com.tordator.soymaratonista.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.object.DrawerEntry;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer. A row's position is the order in which it was added, because the
 * activity reads the position as a section ordinal. Every row is enabled.
 */
public class MenuListAdapter extends BaseAdapter {

	private final MainDrawerActivity activity;
	private final ArrayList<DrawerEntry> entries = new ArrayList<DrawerEntry>();

	public MenuListAdapter(MainDrawerActivity activity) {
		this.activity = activity;
	}

	public void addSeparatorItem(DrawerEntry entry) {
		entries.add(entry);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public DrawerEntry getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_activated_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getSectionName());
		return convertView;
	}
}
