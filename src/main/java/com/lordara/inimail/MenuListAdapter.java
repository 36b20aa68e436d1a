/*
 * Shows a list of menu label strings, one per row. It inflates R.layout.listview_menu only when no
 * recycled view is passed, then writes the label into txt_menu_name.
 */
package com.lordara.inimail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<String> menu;
	
	public MenuListAdapter(Context context, ArrayList<String> list)
	{
		this.context = context;
		this.menu = list;
	}
	
	@Override
	public int getCount() {
		return this.menu.size();
	}

	@Override
	public Object getItem(int position) {
		return this.menu.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no separate ids, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_menu, null);
		}
		
		TextView nameView = (TextView) convertView.findViewById(R.id.txt_menu_name);
		nameView.setText(menu.get(position));
		
		return convertView;
	}

}
