package com.lordara.license.cons;

/**
 * Called when a component is chosen; it then reads its own input.
 */
public interface FocusListener
{
	public void focusEvent(ActionEvent e);
}
