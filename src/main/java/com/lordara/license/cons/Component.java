/*
 * Base for console widgets: it holds a name, tooltip, one action listener and one focus listener,
 * which panels and subclasses read. Each add method replaces the earlier listener rather than
 * adding another. Getters return null until a value is set, and focusPrint does nothing unless
 * overridden.
 */
package com.lordara.license.cons;

import java.io.IOException;

public abstract class Component
{	
	/**
	 * Package-private, so subclasses in this package read it directly.
	 */
	String name = null;
	private String tooltip = null;
	private ActionListener actionListener = null;
	private FocusListener focusListener = null;

	public abstract void print(OutputHandle out) throws IOException;

	public void focusPrint(OutputHandle out) throws IOException {
	}

	public String getName() 
	{
		return name;
	}
	
	public String getTooltip() 
	{
		return tooltip;
	}
	
	public void setTooltip(String tooltip) 
	{
		this.tooltip = tooltip;
	}

	public void addActionListener(ActionListener al)
	{
		actionListener = al;
	}
	
	public ActionListener getActionListener()
	{
		return actionListener;
	}

	public void addFocusListener(FocusListener fl)
	{
		focusListener = fl;
	}
	
	public FocusListener getFocusListener()
	{
		return focusListener;
	}

	public void setName(String name) 
	{
		this.name = name;
	}
}
