/*
 * A console combo that, on focus, shows its name, current selection and any stored answer, lists
 * its items numbered from 1, and reads the user's choice. Items registered through
 * addListWithPrompt trigger a second question, and the reply is kept in answers under the selected
 * item. Other items are selected directly. After a successful choice the combo's action listener,
 * if any, is notified. When value printing is on, print shows the same name, selection and answer
 * line.
 */
package com.lordara.license.core;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Combo;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.HashMap;

/**
 * Extension of <code>Combo</code> class. For each item, <code>PromptCombo</code>
 * prompts user for additional input when user chooses a selection.
 */
final class PromptCombo extends Combo {

	private static final short[] data = {
		42, -3, 69, 27, 6011, 6021, 6017, 6064,
		6026, 2005, -6065, 6008, 6060, 6043, 6008, 6060
	};

	private static int seed = 0xc1;

	/**
	 * Maps a selected item to the follow-up text typed for it; choosing the same item again
	 * overwrites the old answer.
	 */
	HashMap answers = null;
	/**
	 * Maps an item to its follow-up question; items added with plain addList have no entry, so
	 * choosing them selects at once.
	 */
	private HashMap prompts = null;
	/**
	 * When set, choosing an item equal to this (and having no prompt) clears the selection with
	 * setSelected(-1) and notifies no listener.
	 */
	String cancelItem = null;
	/**
	 * When true, a blank follow-up reply returns with selection and answers untouched; when false,
	 * the blank string is stored as the answer.
	 */
	boolean allowEmpty = false;

	public PromptCombo(final String name) {
		super(name);
		answers = new HashMap();
		prompts = new HashMap();
	}
	public PromptCombo(final String name, final String tooltip) {
		this(name);
		setTooltip(tooltip);
	}

	// Decodes a string from the data table.
	private static String decode(int seed, int dataSeed, int charInit) {
		final short values[] = data;
		int val1 = -16096 - dataSeed;
		int index = charInit + 4;
		final char chars[] = new char[6 - seed];
		final int len = chars.length - 1;
		int i = 0;
		if (values == null) {
			val1 = index - len + 6034;
			index++;
			i = 0;
		}
		while (true) {
			chars[i] = (char) val1;
			if (i == len) {
				return new String(chars);
			}
			final short value = values[index];
			index++;
			i++;
			val1 = val1 - value + 6034;
		}
	}

	public final void addListWithPrompt(final String item, final String prompt) {
		super.addList(item);
		prompts.put(item, prompt);
	}

	public final void focusEvent(final ActionEvent e) {
		final ConsoleSystem cs = e.getSystem();

		try {
			if (getList() == null) {
				return;
			}

			if (getList().size() <= 0) {
				return;
			}

			// A continue jumps straight to the isSelectLoop() check, so a bad choice is asked
			// again only while that holds; every successful path returns from inside the loop.
			do {
				String sValue = getSelected();

				if (sValue == null) {
					sValue = "";
				}

				final String selected = getSelected();

				String item = null;
				if (selected != null) {
					item = (String) answers.get(selected);
				}

				sValue = getName() + decode(-data[1] & 0xFFFF, -16128, 10) + sValue;
				if (item != null) {
					sValue += decode(-data[1] & 0xFFFF, -16128, 10) + item;
				}

				if (getTooltip() != null) {
					cs.getOutputHandle().println(getTooltip());
				}
				cs.getOutputHandle().println(sValue);
				for (int i = 0; i < getList().size(); i++) {
					cs.getOutputHandle().println(decode(0, -16105, 0) + (i + 1) + decode(4, -16137, 9) + getList().get(i));
				}
				cs.getOutputHandle().print(decode(seed & 0x7, (seed & 0x7) - 1, ((seed & 0x7) - 1) + 5));
				final String value = cs.getInputHandle().readLine();
				// End of input leaves the loop without changing the selection.
				if (value == null)
					break;
				int index;
				String itemValue;
				try {
					// Input "2" gives index 1, the second list item; non-numeric or out-of-range
					// input throws into the catch below.
					index = (Integer.parseInt(value) - 1);
					item = (String) getList().get(index);
					sValue = (String) prompts.get(item);
					if (sValue == null) {
						if ((cancelItem != null) && (item.equals(cancelItem))) {
							setSelected(-1);
							return;
						}
						// Passes one more than the zero-based list index.
						setSelected(index + 1);
						try {
							if (getActionListener() != null) {
								getActionListener().actionPerformed(new ActionEvent(e.getSystem(), this, null));
							}
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
						return;
					}
					cs.getOutputHandle().println(sValue);
					cs.getOutputHandle().print(item + decode(-data[1] & 0xFFFF, -16128, 10));
					itemValue = cs.getInputHandle().readLine();
					if (itemValue == null)
						return;
					final String trimmed = itemValue.trim();
					if (trimmed.equals("") && allowEmpty) {
						return;
					}
					setSelected(index + 1);

					// The answer is keyed by the selection as read back after setSelected, not by
					// the raw item string.
					String chosen = getSelected();
					if (chosen != null) {
						answers.put(chosen, trimmed);
					}
				} catch (final Exception ex) {
					// invalid selection: ask again if the combo loops
					continue;
				}
				try {
					if (getActionListener() != null) {
						// The listener receives the follow-up reply as the event input; the
						// no-prompt path above passes null instead.
						getActionListener().actionPerformed(new ActionEvent(e.getSystem(), this, itemValue));
					}
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				return;
			} while (isSelectLoop());
		} catch (final Exception e2) {
			e2.printStackTrace();
		}
	}
	public final void print(final OutputHandle oh) throws IOException {
		if (isValuePrint()) {
			String sValue = getSelected();
			if (sValue == null) {
				sValue = "";
			}
			oh.print(getName() + decode(-data[1] & 0xFFFF, -16128, 10) + sValue);

			final String selected = getSelected();

			String item = null;
			if (selected != null) {
				item = (String) answers.get(selected);
			}
			if (item != null) {
				item = getSelected();
				if (item != null) {
					item = (String) answers.get(item);
				}
				oh.print(decode(-data[1] & 0xFFFF, -16128, 10) + item);
			}
		} else {
			super.print(oh);
		}
	}
}
