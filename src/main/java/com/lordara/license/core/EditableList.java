/*
 * Keeps a list of text items and lets the user edit it from the console each time the component
 * gains focus. setItems replaces the contents with each element's toString. focusEvent loops,
 * printing the tooltip, the name and the numbered items, then reads a line. A blank line ends the
 * loop; a valid number selects an item to delete or replace, depending on a second answer; any
 * other input is appended and reported to the action listener. print writes the name followed by
 * each item, and every label is rebuilt on each use by decode from the static short table.
 */
package com.lordara.license.core;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Component;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.FocusListener;
import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class EditableList extends Component implements FocusListener {
    /**
     * Read by decode starting at position i + 4, where each value is a delta applied to the
     * previous character.
     */
    private static final short[] encodedStrings = {127, 25, -85, 109, 764, 741, 751, 747, 765, 728, 747, 794, 764, 741, 751, 747,
            786, -1139, -13584, 736, 791, 761, 776, 12132, 3299, -13147, 735, 792, 761, 776, 13620, 3928, -15264, 15263,
            4700, -2725, 334, -13781, 723, 758, 779, 751, 837, 747};
    /**
     * Only used to derive decode arguments, for example mask & 6 = 4, mask & 10 = 8, mask & 15 =
     * 13 and mask - 2 = 59.
     */
    private static int mask = 61;
    /**
     * Raw list that only ever receives Strings, so focusEvent can cast its elements back to
     * String.
     */
    ArrayList items = new ArrayList();

    // Rebuilds a string from the encoded table, each char being the previous one minus a table delta.
    private static String decode(int i, int i2, int i3) {
        // The result is i3 + 1 characters long, so decode(0, 0, 0) gives one character and
        // decode(0, 0, 4) gives five. The first character is i2 + 9.
        int length = i3 + 1;
        short[] sArr = encodedStrings;
        int i5 = i + 4;
        int i6 = i2 + 9;
        char[] cArr = new char[length];
        int index;
        int pos;
        if (sArr == null) {
            index = 0;
            pos = i5;
        } else {
            pos = i5;
            i5 = i6;
            cArr[0] = (char) i5;
            index = 1;
            // A one-character result returns here before any table entry is read.
            if (index == length) {
                return new String(cArr);
            }
            i6 = sArr[pos];
        }
        while (true) {
            // Each further character subtracts the table value and adds 764, and the read position
            // moves forward by one each time.
            i5 = i5 - i6 + 764;
            pos++;
            cArr[index++] = (char) i5;
            if (index == length) {
                return new String(cArr);
            }
            i6 = sArr[pos];
        }
    }

    public EditableList(String str, String str2) {
        setName(str);
        setTooltip(str2);
        // Registering itself as focus listener is what makes focusEvent run when this component is
        // focused.
        addFocusListener(this);
    }

    public final void setItems(List list) {
        // Clearing first means earlier items are dropped rather than merged with the new ones.
        this.items.clear();
        for (int i = 0; i < list.size(); i++) {
            this.items.add(list.get(i).toString());
        }
    }

    @Override
    public final void focusEvent(ActionEvent actionEvent) {
        ConsoleSystem system = actionEvent.getSystem();
        InputHandle inputHandle = system.getInputHandle();
        OutputHandle outputHandle = system.getOutputHandle();
        try {
            while (true) {
                if (getTooltip() != null) {
                    outputHandle.println(new StringBuffer().append(decode(0, 0, 0)).append(getTooltip()).toString());
                }
                outputHandle.println(new StringBuffer().append(decode(0, 0, 0)).append(getName()).toString());
                ArrayList arrayList = this.items;
                int i = 0;
                while (i < arrayList.size()) {
                    // Items are shown 1-based, so index 0 is printed as number 1.
                    String stringBuffer = new StringBuffer().append(decode(mask & 10, 0, 5)).append(i + 1).append(decode(0, 32, 0)).append(arrayList.get(i)).toString();
                    i++;
                    outputHandle.println(stringBuffer);
                }
                outputHandle.print(decode(0, 0, 4));
                String readLine = inputHandle.readLine();
                if (readLine.trim().equals("")) {
                    return;
                }
                try {
                    // Converts the 1-based input to an index. With two items, typing "3" gives
                    // index 2, get throws IndexOutOfBoundsException, and "3" is added as a new
                    // item; "0" gives -1 and is handled the same way.
                    int parseInt = Integer.parseInt(readLine) - 1;
                    String item = (String) arrayList.get(parseInt);
                    outputHandle.print(decode(mask & 15, -16220, 27));
                    // Trimming and upper-casing make the comparison against the one-character
                    // answers, decode(4, 59, 0) and decode(4, 60, 0), case-insensitive.
                    String trim = inputHandle.readLine().trim().toUpperCase();
                    if (trim.equals(decode(mask & 6, mask - 2, 0))) {
                        // Removing an item shifts the later items down, so their numbers drop by
                        // one on the next listing.
                        arrayList.remove(parseInt);
                    } else if (trim.equals(decode(mask & 6, (mask & 6) | 56, 0))) {
                        outputHandle.print(decode(0, 0, 4));
                        readLine = inputHandle.readLine();
                        // A blank replacement keeps the old value.
                        if (!readLine.trim().equals("")) {
                            arrayList.set(parseInt, readLine);
                        }
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    // Input that is not a valid item number is added as a new item.
                    arrayList.add(readLine);
                    // The listener is told only about additions, and the event carries the raw
                    // line that was added.
                    if (getActionListener() != null) {
                        getActionListener().actionPerformed(new ActionEvent(actionEvent.getSystem(), this, readLine));
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception ends the editing loop after its stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public final void print(OutputHandle outputHandle) throws IOException {
        outputHandle.print(getName());
        int size = this.items.size();
        String[] strArr = new String[size];
        this.items.toArray(strArr);
        for (int i = 0; i < size; i++) {
            // i2 is 4, so this is decode(4, 1, 4), a five-character separator placed before each
            // item.
            int i2 = mask & 6;
            outputHandle.print(new StringBuffer().append(decode(i2, i2 - 3, (i2 - 3) + 3)).append(strArr[i]).toString());
        }
    }
}
