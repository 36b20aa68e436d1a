package com.lordara.license.cons;

import java.io.IOException;

/**
 * A selectable row of a panel: choosing it calls its action listener.
 */
public class Menu extends Component
{
	public Menu(String name)
	{
		setName(name);
	}
	public void print(OutputHandle out) throws IOException
	{
		out.print(getName());
	}
}
