/*
 * A console text field. On focus it shows the tooltip, prints the name and a decoded separator,
 * reads one line into input, and passes that line to any action listener. print writes the name,
 * separator and the last input.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class Input extends Component implements FocusListener {

	/**
	 * Null until the first focus or setInput; print shows null as empty.
	 */
	private String input = null;

	private static final byte[] encodedTable = new byte[] { '8', ';', (byte)221, (byte)207, '\u001a', (byte)230 };

	public Input(String name) {
		setName(name);
		addFocusListener(this);
	}
	
	public Input(String name, String tooltip) {
		setName(name);
		setTooltip(tooltip);
		addFocusListener(this);
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void focusEvent(ActionEvent evt) {
		ConsoleSystem sys = evt.getSystem();
		// Failures from the handles or the listener are printed and not rethrown.
		try {
			if (getTooltip() != null) {
				sys.getOutputHandle().println(getTooltip());
			}
			sys.getOutputHandle().print(this.name+decodeString(0, 0, -1));
			// At end of input this stores null, and the listener is still called with null.
			input = sys.getInputHandle().readLine();
			if (getActionListener() != null) {
				getActionListener().actionPerformed(
				 new ActionEvent(evt.getSystem(), this, input)
				);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void print(OutputHandle out) throws IOException {
		String separator = decodeString(0, 0, -1);
		out.print(getName() + separator +
				  (getInput() == null ? "" : getInput())
		);
	}

    // only the table offset is used; the result always has three bytes
    private static String decodeString(int charShift, int lengthDelta, int tableShift) {
        byte[] table = encodedTable;
        // With tableShift -1, the second and third bytes add table[4] and then table[5] to the
        // starting 32.
        int index = tableShift + 4;
        byte[] bytes = new byte[3];
        int value = 32;
        int pos = 0;
        if (table == null) {
            value += 2;
        }
        while (true) {
            bytes[pos] = (byte) value;
            if (pos == 2)
                return new String(bytes, 0);
            index++;
            pos++;
            value += table[index];
        }
    }
}
