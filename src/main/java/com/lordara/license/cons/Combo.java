/*
 * A console pick-list component. It stores a selection as a zero-based index with -1 meaning none,
 * but the public setters and getters work 1-based. On focus it prints tooltip, name with the
 * current value, numbered items and a prompt, then reads a line. A valid number stores that item
 * and reports it to any action listener. An invalid entry ends the prompt, or repeats it when
 * selectLoop is set.
 */
package com.lordara.license.cons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Combo extends Component implements FocusListener 
{
    private static final short[] encodedTable = new short[] { 82, -72, -29, 73, -6011, -6021, -6017, -6064, -6026, -2005, 6065, -6008, -6060, -6043, -6008, -6060 };
    private static int key = 0x79;
	private ArrayList list = null;
	/**
	 * Zero-based position in list, or -1 when nothing is chosen.
	 */
	private int selectedIndex = -1;
	private boolean valuePrint = true;
	private boolean selectLoop = false;

	/*
		무한루프 설정유무
		default는 false임.
	*/
	public void setSelectLoop(boolean selectLoop)
	{
		this.selectLoop = selectLoop;
	}

	public boolean isSelectLoop()
	{
		return this.selectLoop;
	}

	public Combo(String name)
	{
		setName(name);
		addFocusListener(this);
	}
	
	
	public Combo(String name, String tooltip)
	{
		setName(name);
		setTooltip(tooltip);
		addFocusListener(this);
	}

	public void addList(String value)
	{
		if (list == null) 
			list = new ArrayList();
		list.add(value);
	}

	public void removeList(String value) 
	{
		if (list != null) 
			list.remove(value);
	}

	public List getList() 
	{
		return list;
	}
	
	/**
	 * 1-based: getList(1) returns the first item.
	 */
	public String getList(int setNum)
	{
		return (String)list.get(setNum - 1);
	}

	/**
	 * Converts a 1-based position: 3 stores 2. Both 0 and -1 end up as -1, meaning no selection.
	 */
	public void setSelected(int selected)
	{
		this.selectedIndex = selected;
		if (this.selectedIndex != -1)
			this.selectedIndex--;
	}
	
	public void setSelected(String selected) 
	{
		if (list == null)
		{
			return;
		}
		// A value not in the list gives -1 and clears the selection. A null list leaves the
		// selection unchanged.
		this.selectedIndex = this.list.indexOf(selected);
	}

	public String getSelected()
	{
		if (this.selectedIndex != -1 && this.list != null) {
			return (String)this.list.get(this.selectedIndex);
		} else
			return null;
	}

	/**
	 * Back to 1-based: stored 2 returns 3, and -1 stays -1.
	 */
	public int getSelectedIndex()
	{
		if (this.selectedIndex != -1)
			return this.selectedIndex + 1;
		else
			return this.selectedIndex;
	}

	public void setValuePrint(boolean valuePrint) 
	{
		this.valuePrint = valuePrint;
	}
	
	public boolean isValuePrint() 
	{
		return valuePrint;
	}

	public void focusEvent(ActionEvent evt)
	{
		ConsoleSystem sys = evt.getSystem();
		try {
			// An empty or missing list returns without printing or reading anything.
			if (getList() == null || getList().size() <= 0)
				return;

			do {
				String selectstr = this.getSelected() == null ? "" : this.getSelected();

				if (this.getTooltip() != null)
					sys.getOutputHandle().println(this.getTooltip());
				String sep = decodeString(0, 1, 23);
				sys.getOutputHandle().println(this.name + sep + selectstr);

				for (int i = 0; i < this.list.size(); i++) {
					sys.getOutputHandle().println(this.decodeString(10,
																	4,
																	0) + (i + 1) + 
																	decodeString(key & 0x7, (key & 0x7) - 1, ((key & 0x7) - 1) | 0x20) + this.list.get(i));
				}
				sys.getOutputHandle().print(this.decodeString(5,
															  3,
															  -16105));

				String sel = sys.getInputHandle().readLine();
				// End of input leaves the loop and keeps the old selection.
				if (sel == null)
					break;
				try {
					// Input 2 gives ind 1, the second item. A parse failure or an out-of-range
					// index throws before selectedIndex is assigned, so the old selection stays.
					int ind = Integer.parseInt(sel) - 1;

					String itemstr = (String)this.list.get(ind);
					this.selectedIndex = ind;
					if (this.getActionListener() != null) {
						this.getActionListener().actionPerformed(
								new ActionEvent(evt.getSystem(), this, itemstr)
						);
						break;
					}
					break;
				} catch (Exception e) 
				{
					// Without selectLoop a bad entry ends focus handling; with it, the whole menu
					// is printed again.
					if (this.isSelectLoop() == false)
						break;
				}
			} while (true);
		} catch (Exception e) {
			// Failures from the handles are printed here and never reach the caller.
			e.printStackTrace();
		}
	}

	public void print(OutputHandle out) throws IOException
	{
		String sep = decodeString(0, 1, 23);

		// With valuePrint off, only the name is written.
		if (isValuePrint())
			out.print(getName() + sep +
					  (getSelected() == null ? "" : getSelected())
			);
		else
			out.print(getName());
	}

    /**
     * Returns lengthDelta + 2 chars, starting at charShift + 9. Each later char adds table[14 -
     * tableShift + k] + 6034 to the previous one. With lengthDelta 1, only table[14 - tableShift]
     * is read.
     */
    private static String decodeString(int tableShift, int lengthDelta, int charShift) {
        int index = 13 - tableShift;
        int value = charShift + 9;
        short[] table = encodedTable;
        int length = lengthDelta + 2;
        char[] chars = new char[length];
        int pos = 0;
        if (table == null) {
            pos = 0;
            value = index + value + 6034;
        }
        while (true) {
            index++;
            chars[pos] = (char) value;
            if (pos + 1 == length)
                return new String(chars);
            pos++;
            value = value + table[index] + 6034;
        }
    }
}
