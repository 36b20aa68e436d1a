package com.lordara.license.cons;

/**
 * Receives the input events of a panel or component.
 */
public interface ActionListener
{
	public void actionPerformed(ActionEvent e);
}
