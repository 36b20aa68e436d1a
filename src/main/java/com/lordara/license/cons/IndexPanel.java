/*
 * A panel that prints its components as numbered lines and handles its own input. printComponents
 * writes each line as the margin, a decoded label around the 1-based number, then the component's
 * own print. actionPerformed reads the typed line as that same number and hands focus to the
 * chosen component.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class IndexPanel extends Panel implements ActionListener
{
    private static final byte[] encodedTable = new byte[] { 105, -67, 107, 104, 0 };
    private static int key = 0xa8;
	public String leftMargin = "";

	public IndexPanel(String name)
	{
		super(name);

		addActionListener(this);
	}

	/**
	 * Input 2 gives index 1, the second component. Non-numbers, out-of-range numbers and a
	 * component without a focus listener are all swallowed by the empty catch.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		int index = 0;
		String input = evt.getInput();
		try {
			index = Integer.parseInt(input) - 1;
			Component comp = getComponentAt(index);
			comp.getFocusListener().focusEvent(
				new ActionEvent(evt.getSystem(), comp, null)
			);
		} catch (Exception _e) { }
	}

	/**
	 * Each unit adds one decoded char, since decodeString(0, 0, 0) has length 1. A len of 0 or
	 * less leaves the margin empty.
	 */
	public void setLeftMargin(int len)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++)
			sb.append(this.decodeString(this.encodedTable[4],
										this.encodedTable[4],
										this.encodedTable[4]));
		this.leftMargin = sb.toString();
	}

	protected void printComponents(OutputHandle out) throws IOException 
	{
		for (int i = 0; i < getComponentSize(); i++)
		{
			out.print(this.leftMargin);
            // The masked key sets the first char of the label before the number.
            int n = IndexPanel.key & 0x1e;
        	out.print(this.decodeString (n,
                                                           (int) this.encodedTable[4],
                                        (int) this.encodedTable[4])
                      + (i + 1) + this.decodeString (this.encodedTable[4] | '\t',1,-1));
         
			Component component = getComponentAt(i);
			component.print(out);
			out.println("");
		}
	}

    /**
     * Returns lengthDelta + 1 bytes, starting at charShift + 32. Each later byte adds
     * table[tableShift + 5 + k] - 9 to the previous one.
     */
    private static String decodeString(int charShift, int lengthDelta, int tableShift) {
        int index = tableShift + 4;
        int length = lengthDelta + 1;
        byte[] table = encodedTable;
        int value = charShift + 32;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int pos = 0;
        if (table == null) {
            value = last + value - 9;
        }
        while (true) {
            bytes[pos] = (byte) value;
            if (pos == last)
                return new String(bytes, 0);
            index++;
            value = value + table[index] - 9;
            pos++;
        }
    }
}
