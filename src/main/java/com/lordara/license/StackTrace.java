package com.lordara.license;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTrace {

    private static final byte[] encodedTable = { (byte)'\u000f', (byte)'\u0012',
	(byte)'\u0017', (byte)'y', (byte)'\u00b7', (byte)'\u00ee',
	(byte)'\u00fc', (byte)'9', (byte)'\u00bf', (byte)'\u00f5',
	(byte)'\u00ff', (byte)'\u00ef', (byte)'\t', (byte)'\u00fc',
	(byte)'\u00f5', (byte)'4', (byte)'\u00bc', (byte)'\u00fd',
	(byte)'\u0000', (byte)'\u00f8', (byte)'\u00f1', (byte)'\u00f5',
	(byte)'\b', (byte)'1', (byte)'\u00b2', (byte)'>', (byte)'\u00b4',
	(byte)'D', (byte)'\u00dc', (byte)'\u00dd', (byte)'\u0000',
	(byte)'\u00f8', (byte)'\u00f1', (byte)'\u00f5', (byte)'\b',
	(byte)'\t', (byte)'\u00eb', (byte)'\u00ed', (byte)'\u0003',
	(byte)'\u00fd', (byte)'\u00f7', (byte)'\u00fe', (byte)'\u00ed',
	(byte)'\r', (byte)'\u00e3', (byte)'>', (byte)'\u00fc',
	(byte)'\u00f7', (byte)'\u00ff', (byte)'\u00c4', (byte)'\u00ef',
	(byte)'\u0013', (byte)'\u00eb', (byte)'\u00ed', (byte)'\u0003',
	(byte)'\u00fd', (byte)'\u00e7', (byte)'\u00e7', (byte)'N' };
    private static int base = (int)(' ');
    private static int startIndex = -1; // java1.3 support
	private String className;
	private String methodName;

	public StackTrace() {
		String[] result = null;

		// java1.3 support
		parse:
		if (LocalSystem.getJavaVersion() >= 1.4f)
		{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			result = new String[] { trace[4].getClassName(), trace[4].getMethodName() };
		} else {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			new Throwable().printStackTrace(pw);

			String trace = sw.toString();
			if (startIndex == -1) {
				int begin = trace.indexOf(this.decodeString(-(int) this.encodedTable[8],
					 (int) 
						 base | 
						  '\u0015',
					 -(int) this.encodedTable[10]));
				if ((startIndex = trace.indexOf(this.decodeString(
					this.encodedTable[18],
					-(int) this.encodedTable[41],
					this.encodedTable[18]),
				begin)
					+ 3) == -1)
					break parse;
			}

			int end = trace.indexOf(this.decodeString(
				(int) this.encodedTable[7],
				(int) this.encodedTable[18],
				-(int) this.encodedTable[10]),
					startIndex);

			int offset = trace.lastIndexOf(this.decodeString(
				(int) base | 
					0x13,
	            (int) this.encodedTable[18],
		        -(int) this.encodedTable[10]),
			    end);

			result = new String[] {trace.substring (startIndex,offset),
				                   trace.substring (offset+1, end)
				                   };
		}
		if(result != null) {
			className = result[0];	
			methodName = result[1];
		}
	}

    private static String decodeString(int first, int lastIndex, int offset) {
        int value = 97 - first;
        byte[] table = encodedTable;
        int length = lastIndex + 1;
        int index = 56 - offset * 53;
        byte[] bytes = new byte[length];
        int pos = -1;
        int last = length - 1;
        if (table == null) {
            value = index - last - 6;
            pos = -1;
        }
        ++pos;
        ++index;
        bytes[pos] = (byte)value;
        if (pos != last) {
            do {
                value = value - table[index] - 6;
                ++pos;
                ++index;
                bytes[pos] = (byte)value;
            } while (pos != last);
        }
        return new String(bytes, 0);
    }

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}
}
