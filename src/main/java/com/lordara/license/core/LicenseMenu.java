/*
 * Top-level console menu with four entries: load a license file, open the configuration panel,
 * show system information, and exit. The constructor adds the four Menu components and registers
 * this panel as the action listener of each, so every selection comes back through handleInput.
 * handleInput dispatches by comparing the event source with each field. The load branch prompts
 * for a path, falling back to a default when the answer is blank, checks that the file exists and
 * can be read, feeds the stream to a LicenseFileLoader, and prints the loaded content. The info
 * branch prints labelled Java system property values and the local host addresses. All labels are
 * rebuilt from the static short table.
 */
package com.lordara.license.core;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.LocalSystem;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Menu;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

class LicenseMenu extends NavigablePanel {
    /**
     * decode treats each entry as a per-character delta: an entry v adds v - 184 to the previous
     * character.
     */
    private static final short[] encodedStrings = {89, 107, -55, 18, 189, 179, 195, 169, 182, 189, 126, 246, 181, 178, 175, 205, 163,
            133, 242, 191, 182, 176, 175, 205, 163, 133, 256, 175, 121, 253, 181, 173, 182, 190, 181, 187, 178, 182,
            203, 173, 190, 183, 120, 256, 167, 193, 174, 195, 187, 215, 193, 176, 175, -18412, 4272, -1408, 544, 15924,
            -14163, -2665, 17380, -12748, -5311, 18589, 68, -1468, -1503, 3495, 14692, -14652, -2400, -488, 4356, 14104,
            -14878, -477, -3893, 212, 19970, 170, -21156, 5505, 16203, -14315, 119, -936, -5508, 5837, -3893, -964,
            21163, 184, 220, 171, -18412, 4272, -1408, 544, 15924, -11356, -2776, 128, 14740, -16011, 268, 5360, -8681,
            212, 19970, 148, 184, 4272, -1408, 544, 15924, -14163, 1256, 13459, -11356, -2776, 14684, -21096, 3428, 182,
            170, 197, 116, 248, 171, 196, 176, 4272, -1408, 544, 15924, -14163, -2665, 17380, -12748, -5311, 187, 187,
            177, 129, 239, 193, 173, 196, 173, 189, 189, 177, 184, 220, 171, -18412, 4272, -1408, 544, 15924, -14163,
            -2665, -704, 18268, -12748, -5311, 7676, -8681, 212, 19970, 148, 174, 237, 214, 170, 197, 102, 260, 173,
            197, 177, 113, 210, 158, 215, 194, 175, 175, -18412, 4272, -1408, 544, 15924, -14163, 1256, 13459, -11356,
            -2776, 14684, -21096, 3428, 18198, 184, 220, 171, -10852, -7152, -2476, 2664, 4180, 14740, -14051, -3841,
            7509, -8681, 212, 19970, 148, 174, 237, 214, 170, 197, 102, 262, 171, 196, 176, 115, 210, 158, 4272, -1408,
            544, 15924, -11356, -2776, -6663, 3159, 472, 18268, -14307, -3752, 7659, -4531, 167, 1024, 15042, 174, 270,
            167, 193, 174, 195, 187, 110, 259, 181, 173, 182, 190, 181, 187, 178, 182, 203, 173, 190, 183, 115, 175,
            210, 158, 174, 249, 201, 169, 189, 185, 195, 169, 182, 201, 185, 181, 171, 115, 210, 158, 174, 222, 219,
            187, 177, 115, 253, 193, 173, 196, 173, 189, 189, 177, 113, 210, 158, 174, 270, 167, 193, 174, 195, 187,
            102, 210, 158, 3428, 6464, 11940, -14051, -3841, 187, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184,
            184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 184,
            184, 184, 184, 184, 184, 184, 184, 184, 184, 184, 175, 205, 163, 133, 256, 175, 121, 256, 167, 193, 174,
            195, 187, 174, 231, 188, 133, 210, 158, 174, 256, 191, 182, 176, 115, 210, 158, 174, 225, 190, 137, 236,
            201, 192, 187, 183, 187, 167, 201, 191, 95, 264, 169, 203, 172, 112, 210, 158, 128, 3952, 12156, -14163,
            -2665, 17380, -17012, -3596, 188, 115, 248, 171, 196, 176, 175, -11356, -2776, 176, 14692, -14068, -16,
            3684, -2784, 14104, -14878, -477, -3893, 212, 19970, -2776, 14684, -21163, 3159, 182, 170, 197, 116, 246,
            173, 197, 177, 198, 164, 190, 182, 184, 174, 226, 207, 205, 163, 119, 225, 221, 176, 193, 105, 215, 195,
            174, 175, -21096, 3428, 6464, 11940, -14051, -3841, 18422, 174, 186, 3548, 184, 174, 225, 191, 136, 217,
            219, 184, 198, 171, 198, 184, 101, 184, 174, 235, 222, 178, 185, 169, 192, 107, 225, 221, 176, 193, 105,
            184, 184, 188, 115, 256, 167, 197, 185, 174, 190, 183, 174, 231, 188, 133, 238, 199, 197, 185, 174, 190,
            183, 106, 210, 158, 174, 270, 167, 197, 185, 174, 190, 183, 106, 210, 158, 188, 115, 235, 201, 169, 189,
            175, -11356, -2776, 128, 14740, -14315, 127, 14740, -15696, 16064, -14754, -601, -3893, 212, 19970, 170,
            -20956, 10376, -3424, 14740, -10515, -3621, 3736, -3764, 15084, -17012, 1713, 167, 1024, 15042, 175, 205,
            163, 133, 256, 175, 121, 256, 167, 197, 185, 174, 190, 183, 175, 205, 163, 133, 239, 203, 180, 114, 238,
            189, 193, 185, 174, 253, 203, 180, 169, 193, 189, 174, 190, 183, 106, 260, 181, 177, 200, 167, 201, 191, 95,
            264, 169, 203, 172, 112, 210, 158};
    /**
     * These field initializers run after the static table is set, so decode can read it. This
     * label is 44 - 34 = 10 characters long.
     */
    private Menu loadMenu = new Menu(decode(34, encodedStrings[10], 7056));
    private Menu configMenu = new Menu(decode(31, encodedStrings[532], 7056));
    private Menu infoMenu = new Menu(decode(35, 407, 4144));
    private Menu exitMenu = new Menu(decode(38, 311, 9740));

    // Rebuilds a string from the encoded table, each char being the previous one plus a table delta.
    private static String decode(int i, int i2, int i3) {
        // The result length is 44 - i, so i must stay at or below 43. decode(43, ...) gives one
        // character and decode(0, ...) gives 44; i = 44 would make the first write into the empty
        // array throw.
        int i4 = 44 - i;
        // The first character is (char)(-11508 - i3), wrapped into the 0 to 65535 char range.
        int i5 = -11508 - i3;
        short[] sArr = encodedStrings;
        int i6 = i2 + 4;
        char[] cArr = new char[i4];
        int i7 = i4 - 1;
        int i8 = 0;
        if (sArr == null) {
            i5 = i6 + i5 - 184;
        }
        while (true) {
            cArr[i8] = (char) i5;
            if (i8 == i7) {
                return new String(cArr);
            }
            i6++;
            i8++;
            // i6 starts at i2 + 4 and is incremented before each read, so table reads begin at i2
            // + 5 and walk forward one entry per character.
            i5 = i5 + sArr[i6] - 184;
        }
    }

    LicenseMenu() {
        // The decoded string passed to super is this panel's own label; decode(42, ...) makes it
        // two characters long.
        super(decode(42, -encodedStrings[75], 6328));
        addComponent(this.loadMenu);
        addComponent(this.configMenu);
        addComponent(this.infoMenu);
        addComponent(this.exitMenu);
        // Each menu reports back to this panel, which is why handleInput tells them apart by
        // source.
        this.loadMenu.addActionListener(this);
        this.configMenu.addActionListener(this);
        this.infoMenu.addActionListener(this);
        this.exitMenu.addActionListener(this);
    }

    @Override
    public final void pause() {
        // The pause message is seven decoded pieces joined in this order before being printed.
        String stringBuffer = new StringBuffer().append(decode(41, 505, -11518)).append(decode(28, 44, -11517)).append(decode(24, encodedStrings[109] - 1, -11517)).append(decode(25, encodedStrings[5], -11517)).append(decode(24, 86, -11517)).append(decode(32, 464, -11517)).append(decode(27, encodedStrings[125], -11517)).toString();
        try {
            ConsoleIo.writer.println(stringBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            // A write failure is rethrown as a RuntimeException that carries only the text, so the
            // stack trace is printed first to keep it.
            throw new RuntimeException(e.toString());
        }
        ConsoleIo.printAndWait(null);
    }

    @Override
    public final void handleInput(ActionEvent actionEvent) {
        // Sources are compared with equals against the four fields; an event from any other source
        // does nothing.
        if (actionEvent.getSource().equals(this.loadMenu)) {
            // A new loader is created for each selection, so content from an earlier load is never
            // shown again.
            LicenseFileLoader licenseFileLoader = new LicenseFileLoader();
            String decode = decode(26, encodedStrings[459], 7056);
            try {
                ConsoleIo.writer.println(decode);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String prompt = ConsoleIo.prompt(decode(39, 436, 0));
            InputStream inputStream = null;
            try {
                // A blank answer is replaced by a fixed default path taken from the table.
                if (prompt.trim().equals("")) {
                    prompt = decode(33, -1, -11613);
                }
                File file = new File(prompt);
                // isFile rejects both missing paths and directories. Each failure prints the path
                // between two decoded messages and returns before any stream is opened.
                if (!file.isFile()) {
                    ConsoleIo.printAndWait(new StringBuffer().append(decode(43, 9, -11548)).append(prompt).append(decode(28, 421, -11549)).toString());
                    return;
                } else if (!file.canRead()) {
                    ConsoleIo.printAndWait(new StringBuffer().append(decode(43, 9, -11548)).append(prompt).append(decode(13, 547, -11549)).toString());
                    return;
                } else {
                    // The stream is held in the outer variable so the finally block closes it on
                    // every path from here on, including the early return after a declined
                    // confirmation.
                    inputStream = new FileInputStream(prompt);
                    try {
                        licenseFileLoader.load(inputStream);
                    } catch (LicenseException e3) {
                        // An invalid signature needs the user's confirmation to continue, and
                        // declining returns without printing the content. Other LicenseException
                        // codes are only printed, and the content is shown anyway.
                        if (e3.getErrorCode() == LicenseException.INVALID_SIGN) {
                            int i = -encodedStrings[432];
                            if (!ConsoleIo.confirm(decode(i, i | 43, 2824))) {
                                return;
                            }
                        } else {
                            e3.printStackTrace();
                        }
                    }
                    // The content goes through the event's system output handle rather than
                    // ConsoleIo.writer, followed by a decoded suffix.
                    actionEvent.getSystem().getOutputHandle().println(new StringBuffer().append(licenseFileLoader.getContent().toString()).append(decode(42, encodedStrings[468], -11518)).toString());
                    ConsoleIo.printAndWait(null);
                }
            } catch (Exception e6) {
                // Any other failure, including one from opening the stream, is printed and ends
                // this selection.
                e6.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        // Errors on close are ignored.
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else if (actionEvent.getSource().equals(this.configMenu)) {
            // Makes a new ActionPanel, obtained through NavigablePanel.instantiate, the active
            // panel.
            actionEvent.getSystem().setPanel(NavigablePanel.instantiate(ActionPanel.class));
        } else if (actionEvent.getSource().equals(this.infoMenu)) {
            // Each of the following lines joins a decoded label with a system property whose key
            // is also decoded. getProperty returns null for an absent key, and StringBuffer.append
            // then writes "null".
            Properties properties = System.getProperties();
            // decode(0, 316, ...) yields a 44-character line and is reused to frame each section
            // heading.
            String decode2 = decode(0, 316, -11550);
            try {
                ConsoleIo.writer.println(decode2);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String decode3 = decode(31, 452, -11550);
            try {
                ConsoleIo.writer.println(decode3);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String decode4 = decode(0, 316, -11550);
            try {
                ConsoleIo.writer.println(decode4);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer = new StringBuffer().append(decode(32, 530, -11550)).append(properties.getProperty(decode(29, 577, -11614))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer2 = new StringBuffer().append(decode(33, 301, -11550)).append(properties.getProperty(decode(30, 359, -11614))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer2);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            // encodedStrings[3] is 18, so this is decode(18, 18 | 225 = 243, ...), a label 44 - 18
            // = 26 characters long.
            short s = encodedStrings[3];
            String stringBuffer3 = new StringBuffer().append(decode(s, s | 225, -11550)).append(properties.getProperty(decode(30, 359, -11614))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer3);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer4 = new StringBuffer().append(decode(22, 386, -11550)).append(properties.getProperty(decode(-encodedStrings[432], (-encodedStrings[432]) + 1, -11614))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer4);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer5 = new StringBuffer().append(decode(35, 378, -11550)).append(properties.getProperty(decode(35, 9, -11614))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer5);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            // i2 is 17, and 17 | 586 = 603, so the label comes from decode(17, 603, ...) and is 27
            // characters long.
            int i2 = encodedStrings[3] - 1;
            String stringBuffer6 = new StringBuffer().append(decode(i2, i2 | 586, -11550)).append(properties.getProperty(decode(31, 591, -11614))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer6);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String decode5 = decode(0, 316, -11550);
            try {
                ConsoleIo.writer.println(decode5);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String decode6 = decode(29, 491, -11550);
            try {
                ConsoleIo.writer.println(decode6);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String decode7 = decode(0, 316, -11550);
            try {
                ConsoleIo.writer.println(decode7);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer7 = new StringBuffer().append(decode(27, encodedStrings[104], -11550)).append(properties.getProperty(decode(37, 541, -11619))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer7);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer8 = new StringBuffer().append(decode(37, 372, -11550)).append(properties.getProperty(decode(37, 415, -11619))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer8);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer9 = new StringBuffer().append(decode(29, 516, -11550)).append(properties.getProperty(decode(34, 507, -11619))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer9);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer10 = new StringBuffer().append(decode(26, 284, -11550)).append(properties.getProperty(decode(31, encodedStrings[487] - 1, -11610))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer10);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer11 = new StringBuffer().append(decode(30, encodedStrings[173] - 1, -11550)).append(properties.getProperty(decode(35, encodedStrings[84] - 1, -11625))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer11);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String stringBuffer12 = new StringBuffer().append(decode(30, encodedStrings[44] - 1, -11550)).append(properties.getProperty(decode(31, 440, -11625))).toString();
            try {
                ConsoleIo.writer.println(stringBuffer12);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String decode8 = decode(0, 316, -11550);
            try {
                ConsoleIo.writer.println(decode8);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String decode9 = decode(30, 478, -11550);
            try {
                ConsoleIo.writer.println(decode9);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            String decode10 = decode(0, 316, -11550);
            try {
                ConsoleIo.writer.println(decode10);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
            // A null or empty result prints no address lines.
            String[] localHostAddress = LocalSystem.getLocalHostAddress();
            if (localHostAddress != null && localHostAddress.length > 0) {
                for (int i3 = 0; i3 < localHostAddress.length; i3++) {
                    // Each address is written to System.out directly, between a one-character
                    // prefix and a one-character suffix, so these lines bypass ConsoleIo.writer
                    // and its exception wrapping.
                    System.out.println(new StringBuffer().append(decode(41, 475, -11550)).append(localHostAddress[i3]).append(decode(43, 9, -11542)).toString());
                }
            }
            // The pause call runs only after every info line has been written.
            ConsoleIo.printAndWait(null);
        } else if (actionEvent.getSource().equals(this.exitMenu)) {
            // Ends the JVM immediately with status 0; no other panel runs after this.
            System.exit(0);
        }
    }
}
