package com.lordara.license.cons;

/**
 * Supplies the header and the input prompt a panel prints.
 */
public interface PanelDecor
{
	public String getHeadString();
	public String getInputReadyString();
}
