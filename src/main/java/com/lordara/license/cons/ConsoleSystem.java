package com.lordara.license.cons;

import java.io.IOException;

public class ConsoleSystem {
	private InputHandle inputHandle;
	private OutputHandle outputHandle;
	private Panel panel;

	private static final byte[] encodedTable = new byte[] { 
		'\"', 
		(byte)251, 
		(byte)219, 
		(byte)174, 
		(byte)216, 
		'\u0004', 
		(byte)253, 
		'\r', 
		(byte)246, 
		'K', 
		(byte)182, 
		'\u0005', 
		(byte)236, 
		'Q', 
		(byte)176, 
		(byte)253, 
		(byte)249, 
		'R', 
		(byte)174, 
		'\r', 
		(byte)241, 
		'\u0007', 
		(byte)247, 
		'<', 
		'\f', 
		(byte)213, 
		(byte)218, 
		(byte)251, 
		'\u0002', 
		'\u0005', 
		(byte)246, 
		'\u0006', 
		(byte)245, 
		(byte)248, 
		'R', 
		(byte)219, 
		(byte)210, 
		(byte)255, 
		(byte)249, 
		'\u0002', 
		'\u0001', 
		'\u0005', 
		'\u0010', 
		(byte)216, 
		'\u0004', 
		(byte)253, 
		'\r', 
		(byte)246, 
		'=', 
		(byte)185, 
		'\f', 
		(byte)239, 
		'\"', 
		(byte)237, 
		(byte)241, 
		'\u0007', 
		(byte)247, 
		'B', 
		(byte)214, 
		(byte)237, 
		(byte)241, 
		'\u0007', 
		(byte)247, 
		'A' 
	};

	public ConsoleSystem(InputHandle inputHandle, OutputHandle outputHandle)
	{
		this.inputHandle = inputHandle;
		this.outputHandle = outputHandle;
	}

	public void setPanel(Panel panel)
	{
		this.panel = panel;
	}

	public Panel getPanel()
	{
		return panel;
	}

	public OutputHandle getOutputHandle()
	{
		return outputHandle;
	}

	public InputHandle getInputHandle() 
	{
		return inputHandle;
	}

	protected void setInputHandle(InputHandle inputHandle)
	{
		this.inputHandle = inputHandle;
	}

	protected void setOutputHandle(OutputHandle outputHandle)
	{
		this.outputHandle = outputHandle;
	}

	protected ActionEvent createEvent() throws IOException
	{
		return new ActionEvent(this, panel, getInputHandle().readLine());
	}

	public void doConsole() throws IOException 
	{
		if (panel == null) {
			// no panel set: print the decoded notice and wait for a line
			byte[] from = ConsoleSystem.encodedTable;
			byte seed = from[37];
			int step = seed + 1;
			int index = seed + 4;
			int value = step * 3 + 83;
			byte[] message = new byte[61 - step * 2];
			int last = message.length - 1;
			int pos = 0;
			if (from == null) {
				value = last - value - 2;
			}
			while (true) {
				message[pos] = (byte) value;
				if (pos == last)
					break;
				index++;
				pos++;
				value = value - from[index] - 2;
			}
			getOutputHandle().println(new String(message, 0));
			getInputHandle().readLine();
		} else {
			panel.print(getOutputHandle());
			ActionEvent evt = createEvent();
			ActionListener al = panel.getActionListener();
			if (al != null)
				al.actionPerformed(evt);
		}
	}
}
