/*
 * Holds one stored mail's display name, creation date, file path and a checked flag, with plain
 * getters and setters. checked defaults to false in the constructors that omit it.
 */
package com.lordara.inimail;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Mail {

	private String mMailName;
	private Date mCreateDate;
	private boolean mChecked;
	private String mMailPath;
	
	public Mail()
	{
		this(null, null, null, false);
	}
	
	public Mail(String mailName, Date createDate, String mailPath)
	{
		this(mailName, createDate, mailPath, false);
	}
	
	public Mail(String mailName, Date createDate, String mailPath, boolean checked)
	{
		mMailName = mailName;
		mCreateDate = createDate;
		mMailPath = mailPath;
		mChecked = checked;
	}
	
	public void setName(String name)
	{
		mMailName = name;
	}
	
	public void setDate(Date date)
	{
		mCreateDate = date;
	}
	
	public void setMailPath(String mailPath)
	{
		mMailPath = mailPath;
	}
	
	public void setChecked(boolean checked)
	{
		mChecked = checked;
	}
	
	public String getName()
	{
		return mMailName;
	}
	
	public Date getDate()
	{
		return mCreateDate;
	}
	
	/**
	 * Builds a new formatter on each call, using the default time zone. The date must be set
	 * first, because the no-argument constructor leaves it null.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDateString()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		return df.format(mCreateDate);
	}
	
	public String getPath()
	{
		return mMailPath;
	}
	
	public boolean isChecked()
	{
		return mChecked;
	}
	

}
