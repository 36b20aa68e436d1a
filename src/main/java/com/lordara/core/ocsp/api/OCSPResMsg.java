package com.lordara.core.ocsp.api;

/** This class represents the content of <code>OCSPResponse</code> from OCSP service provider.
 * 
 */

public class OCSPResMsg {
	private String length;
	private String status;
	private String revokeDate;
	private String revokeReason;
	private final static byte[] decodeTable = {88,-108,46,107,7,3,-3,-1,-8,9};

	/**Decodes an encoded string from the decode table.
	 * @param i Selects the start offset in the decode table.
	 * @param t Selects the string length.
	 * @param l Selects the first character.
	 */
	private static String decodeString(int i, int t, int l)
	{
		i = 3 - (i * 3);
		byte[] data = decodeTable;
		int len = (t * 4) + 7;
		byte[] buf = new byte[len];
		int temp = (l * 2) + 85;
		int index = -1;
		int ind = len - 1;
		if(data == null)
			temp = ind - i;
		while(true)
		{
			index++;
			i++;
			buf[index] = (byte)temp;
			if(index == ind) break;
			temp -= data[i];
		}
		return new String(buf, 0);
	}

	/**
	 * Constructs an instance of OCSPResMsg class.
	 */
	public OCSPResMsg() {
		int index = decodeTable[7] + 1;
		length = decodeString(index, index, index);
		index = decodeTable[7] + 1;
		status = decodeString(index, index, index);
		index = decodeTable[7] + 1;
		revokeDate = decodeString(index, index, index);
		index = decodeTable[7] + 1;
		revokeReason = decodeString(index, index, index);
	}

	/**
	 * Get Response data length.
	 *
	 * @return String
	 */
	public String getLength() {
		return length;
	}

	/**
	 * Get RevokedDate.
	 *
	 * @return String
	 */
	public String getRevokeDate() {
		return revokeDate;
	}

	/**
	 * Get RevokedReason.
	 *
	 * @return String
	 */
	public String getRevokeReason() {
		return revokeReason;
	}

	/**
	 * Get status.
	 *
	 * @return String
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Put length data.
	 *
	 * @param length String
	 */
	public void putLength(String length) {
		this.length = length;
	}

	/**
	 * Put revokedDate.
	 *
	 * @param revokeDate String
	 */
	public void putRevokeDate(String revokeDate) {
		this.revokeDate = revokeDate;
	}

	/**
	 * Put revokeReason.
	 *
	 * @param revokeReason String
	 */
	public void putRevokeReason(String revokeReason) {
		this.revokeReason = revokeReason;
	}

	/**
	 * Put status data.
	 *
	 * @param status String
	 */
	public void putStatus(String status) {
		this.status = status;
	}
}
