package com.lordara.license.cons;

/**
 * An input event of the console: the system it happened in, its source (a panel or component)
 * and the line entered, which may be null.
 */
public class ActionEvent
{
	private ConsoleSystem system;
	private Object source;
	private String input;

	public ActionEvent(ConsoleSystem system, Object source, String input)
	{
		this.system = system;
		this.source = source;
		this.input = input;
	}
	public ConsoleSystem getSystem()
	{
		return system;
	}
	public Object getSource()
	{
		return source;
	}
	public String getInput()
	{
		return input;
	}
}
