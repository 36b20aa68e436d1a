/*
 * Lists File objects by their last path name for a spinner. The collapsed view uses the row layout
 * passed to the constructor, and the dropdown uses the platform spinner dropdown layout. Both
 * layouts need a TextView with id android.R.id.text1, and both reuse convertView when one is
 * passed.
 */
package com.lordara.inimail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class MailBoxCustomAdapter extends ArrayAdapter<File> {

	/**
	 * Used only to get the layout inflater service.
	 */
	Context mCtx;	
	int rowResourceId;
	
	public MailBoxCustomAdapter(Context ctx, int textViewResourceId, ArrayList<File> objects) {
		super(ctx, textViewResourceId, objects);
		
		rowResourceId = textViewResourceId;
		mCtx = ctx;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(rowResourceId, null);
		}
		
	    File item = getItem(position);
	    // getName keeps only the last path segment, so a file at mail/Inbox shows as "Inbox".
	    String mailboxName = item.getName();
	    TextView textView = ((TextView) convertView.findViewById(android.R.id.text1));
	    // With a single argument, setTextSize takes scaled pixels.
	    textView.setTextSize(14);
	    textView.setText(mailboxName);
	    
	    return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
		}
		
	    File item = getItem(position);
	    String mailboxName = item.getName();
	    TextView textView = ((TextView) convertView.findViewById(android.R.id.text1));
	    textView.setTextSize(14);
	    textView.setText(mailboxName);
	    
	    return convertView;
	}

	

}
