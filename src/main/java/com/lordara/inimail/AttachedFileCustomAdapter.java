/*
 * Shows a list of AttachedFile entries as rows, each with the file name, a readable size and a
 * type icon chosen from the file extension. The constructor decodes all icon bitmaps once. getView
 * then looks up each row's extension through getIcon and scales the shared bitmap for display.
 */
package com.lordara.inimail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.ismail.AttachedFile;

import java.text.DecimalFormat;
import java.util.List;

public class AttachedFileCustomAdapter extends BaseAdapter{

    private List<AttachedFile> mCustomList;
    private int mLayout;
    private Context mContext;
    /**
     * These icons are shared by all rows; etc is the fallback for unrecognised extensions.
     */
    Bitmap doc, excel, hwp, jpg, pdf, ppt, re, txt, etc;
	
    public AttachedFileCustomAdapter(Context context, int layout, List list)
    {
    	mContext = context;
    	mLayout = layout;
    	mCustomList = list;
    	 etc = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.screenshot2);
    	 doc = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_doc);
    	 excel = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_excel);
    	 hwp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_hwp);
    	 jpg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_jpg);
    	 pdf = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_pdf);
    	 ppt = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_ppt);
    	 re = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_re);
    	 txt = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_txt);
    }
	@Override
	public int getCount() {
		return mCustomList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {			
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AttachedFile file = mCustomList.get(position);

				
		convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		
		TextView nameTextView = (TextView) convertView.findViewById(R.id.fileNameText);
		TextView sizeTextView = (TextView) convertView.findViewById(R.id.fileSizeText);
		ImageView img = (ImageView)convertView.findViewById(R.id.ImageView01);
		
		nameTextView.setText(file.getFileName());
		long size=file.getFileSize();
		// Below 1024 the raw byte count is shown, so 500 gives "500b". Otherwise the value is
		// divided by 1024 and shown with at most one decimal, so 1536 gives "1.5Kb" and 1024 gives
		// "1Kb", because the pattern drops a trailing zero.
		if(size<1024)
		{
			sizeTextView.setText(size + "b");
		}
		else
		{
			sizeTextView.setText(new DecimalFormat("#.#").format((float)size/1024)+ "Kb");
		}
		// Makes a 35 by 35 copy for each row and leaves the shared icon bitmap unchanged.
		img.setImageBitmap(Bitmap.createScaledBitmap(getIcon(file.getExt()), 35, 35, true));
		
		return convertView;
}
	/**
	 * Matches case-insensitively, so "PDF" and "pdf" get the same icon. Extensions gif, png and
	 * jpg share one icon, and any other extension falls back to etc. ext must not be null.
	 */
	private Bitmap getIcon(String ext)
	{
		if(ext.equalsIgnoreCase("doc"))
			return doc;
		else if(ext.equalsIgnoreCase("xls"))
			return excel;
		else if(ext.equalsIgnoreCase("hwp"))
			return hwp;
		else if(ext.equalsIgnoreCase("jpg")||ext.equalsIgnoreCase("gif")||ext.equalsIgnoreCase("png"))
			return jpg;
		else if(ext.equalsIgnoreCase("pdf"))
			return pdf;
		else if(ext.equalsIgnoreCase("ppt"))
			return ppt;
		else if(ext.equalsIgnoreCase("re"))
			return re;
		else if(ext.equalsIgnoreCase("txt"))
			return txt;
		else
			return etc;
			
	}
}
