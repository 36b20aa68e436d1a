package com.lordara.license.core;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ActionListener;
import com.lordara.license.cons.Component;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Menu;
import com.lordara.license.cons.OutputHandle;
import com.lordara.license.cons.Panel;
import com.lordara.license.cons.PanelDecor;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Extension of <code>Panel</code> class. <code>NavigablePanel</code> defines a
 * panel with a concept of hierarchy and "back to root" navigation.
 */
abstract class NavigablePanel extends Panel implements ActionListener, PanelDecor {

	private static final short[] data = {
		55, 58, -52, 43, 119, 119, 119, 119, 97, 78, 114, 124, 108, 134, 121, 114, 159,
		75, 90, 125, 117, 110, 114, 133, 136, 92, 119, 122, 120, 121, 108, 203, 33, 188, 122, 117, 14610, 4055,
		-18308, 93, 145, 119, 119, 119, 128, 546, 5232, -19341, 19667, -4741, 3431, -3373, -14389, 15057, 904, 4196,
		91, -19667, 155, 60, 78, 113, 134, 106, 201, 12275, 6047, -17965, 14610, 4055, -7356, 4834, 136, -721,
		-14739, 97, 106, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119,
		119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119,
		119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 154, 119, 119, 119, 195, 87, 119,
		151, 64, 119, 187, 54, 184, 47, 119, 165, 68, 119, 170, 62, 119, 106, 102, 97, 106, 119, 119, 119, 119, 119,
		119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119,
		119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119,
		119, 119, 119, 119, 119, 119, 119, 154, 97, 111, 87, 150, 88, 90, 112, 115, 187, 131, 111, 82, 155, 83, 99,
		111, 114, 197, 74, 95, 110, 112, 192, 131, 111, 79, 158, 80, 85, 132, 102, 132, 113, 113, 121, 202, 74, 95,
		110, 112, 192, 131, 111, 78, 159, 79, 83, 131, 108, 225, 97, 106, 119, 119, 119, 119, 119, 119, 119, 119,
		119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119,
		119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119, 119,
		119, 119, 119, 119, 154, 97
	};

	/**
	 * This seed is ORed into decode arguments throughout the class, so changing it changes every
	 * decoded string here.
	 */
	private static int seed = 6;

	/**
	 * Shared by all panels. Entry 0 is the root, later entries follow navigation order, and
	 * instantiate appends to the end.
	 */
	private static Vector panelStack = new Vector();
	private String separator = "";

	protected NavigablePanel(final String name) {
		// The panel listens to its own events and decorates itself. The separator is two copies of
		// one decoded string and is printed before every component row.
		super(name);
		addActionListener(this);
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 2; i++) {
			sb.append(decode(seed | 0x10, 40, 0));
		}
		separator = sb.toString();
		setDecor(this);
	}

	/**
	 * Instantiates <code>NavigablePanel</code> object using reflection and
	 * adds it to the panel stack.
	 * @param clazz Class of the <code>NavigablePanel</code> subclass.
	 * @return Instance of the <code>NavigablePanel</code> object passed in,
	 * or <code>null</code> if it could not be created.
	 */
	public static NavigablePanel instantiate(final Class clazz) {
		// The class needs an accessible no-argument constructor. On any failure nothing is pushed
		// and null is returned.
		try {
			final NavigablePanel np = (NavigablePanel) clazz.newInstance();
			panelStack.add(np);
			return np;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Decodes a string from the data table.
	private static String decode(int seed, int dataSeed, int charInit) {
		// The result has charInit + 1 chars and starts with seed + 10. Each next char is the
		// previous one minus the table entry plus 119, reading from index dataSeed + 5.
		int index = dataSeed + 4;
		final int len = charInit + 1;
		final short values[] = data;
		int val = seed + 10;
		final char chars[] = new char[len];
		int i = 0;
		if (values == null) {
			val = val - index + 119;
			i = 0;
		}
		while (true) {
			final int next = i + 1;
			chars[i] = (char) val;
			if (next == len) {
				return new String(chars);
			}
			index++;
			val = val - values[index] + 119;
			i = next;
		}
	}

	/**
	 * Pauses the command line system.
	 */
	public void pause() {
		try {
			ConsoleIo.printAndWait(decode(seed | 0xFFFFC9B0, 40, seed | 0x18));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method defines how user input is handled in the inherited classes.
	 * It is called for events whose source is not this panel.
	 * @param e User input event
	 */
	public abstract void handleInput(ActionEvent e);

	/**
	 * This method enables the use of "back to root" navigation.
	 * @param cs Console system whose panel is set to the root panel.
	 */
	public void returnToRoot(final ConsoleSystem cs) {
		// The stack must not be empty. The root is read first, then index 1 is removed repeatedly
		// until only the root remains.
		final NavigablePanel panel = (NavigablePanel) panelStack.get(0);
		if (panelStack.size() > 1) {
			for (int i = 1; i < panelStack.size();) panelStack.remove(i);
		}
		cs.setPanel(panel);
	}
	public void actionPerformed(final ActionEvent e) {
		// Only events whose source is this panel are treated as navigation commands. All others go
		// to the subclass.
		if (!e.getSource().equals(this)) {
			handleInput(e);
			return;
		}

		final String value = e.getInput();
		// Commands are matched after trimming and upper-casing, so case does not matter. One of
		// them ends the JVM.
		String sValue = value.trim().toUpperCase();

		if (sValue.equals(decode(seed | 0x41, 40, 0))) {
			System.exit(0);
		} else {
			if (sValue.equals(decode(seed | 0x40, 40, 0))) {
				goBack(e.getSystem());
				return;
			}
			if (sValue.equals(decode(data[147] - 1, 0x28, 0))) {
				returnToRoot(e.getSystem());
				return;
			}
			// After pausing, the input still falls through to the numeric parse. A non-number
			// throws and is ignored silently by the outer catch.
			if (sValue.equals(decode(data[150], data[150] & 0xE8, 0))) {
				e.getSystem();
				pause();
			}
		}
		try {
			int index;
			// The number is 1-based, matching printComponents. Menu components get their action
			// listener, while other components get their focus listener.
			index = Integer.parseInt(value) - 1;
			final Component c = getComponentAt(index);
			if (c instanceof Menu) {
				ActionListener al;
				al = c.getActionListener();
				if (al != null) {
					try {
						al.actionPerformed(new ActionEvent(e.getSystem(), c, e.getInput()));
					} catch (final Exception e3) {
						e3.printStackTrace();
					}
				}
				return;
			}
			try {
				final Component mi = getComponentAt(index);
				mi.getFocusListener().focusEvent(new ActionEvent(e.getSystem(), mi, null));
			} catch (final Exception e2) {
				e2.printStackTrace();
			}
		} catch (final Exception ex) {
		}
	}

	/**
	 * This method enables the use of "back" navigation.
	 * @param cs Console system whose panel is set to the previous panel.
	 */
	public void goBack(final ConsoleSystem cs) {
		// Acts only when the current panel is navigable. The root at index 0 is never removed, and
		// after removal the entry at index - 1 is the previous panel.
		if (cs.getPanel() instanceof NavigablePanel) {
			final int index = panelStack.indexOf(cs.getPanel());
			if (index == 0) {
				return;
			}
			panelStack.remove(index);
			cs.setPanel(((NavigablePanel) panelStack.get(index - 1)));
		}
	}
	/**
	 * Builds the header from decoded text, the current date formatted by KSDateFormat, and every
	 * stacked panel name from root to current.
	 */
	public String getHeadString() {
		final StringBuffer sb = new StringBuffer();
		sb.append(decode(0, 0xFFFFFFFF, 32));
		sb.append(decode(seed | 0x10, 36, seed - 3));
		sb.append(new KSDateFormat(decode(data[212], data[212] | 0x10,
			(data[212] | 0x10) & 0x14)).format(new Date()));
		sb.append(decode(0, 0x95, data[146]));
		for (int i = 0; i < panelStack.size(); i++) {
			sb.append(decode(seed | 0x10, 0x93, 2) + ((Panel) panelStack.get(i)).getName());
		}
		sb.append(decode(0, 0x46, data[1] - 1));
		return sb.toString();
	}
	public String getInputReadyString() {
		return decode(seed | 0x10, (seed | 0x10) | 0x09, ((seed | 0x10) | 0x09) & 0x05);
	}
	protected void printComponents(final OutputHandle oh) throws IOException {
		// Rows are numbered from 1 so that actionPerformed can subtract one to get the component
		// index.
		for (int i = 0; i < getComponentSize(); i++) {
			oh.print(separator);
			oh.print(decode(seed | 0x18, 0x28, 0) + (i + 1) +
				decode(seed | 0x19, seed | 0x21, (seed | 0x21) & 0x01)
			);
			getComponentAt(i).print(oh);
			oh.println("");
		}
		oh.println("");
	}
}
