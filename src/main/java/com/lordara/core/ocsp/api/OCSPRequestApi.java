package com.lordara.core.ocsp.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * The interface class used to send OCSP request to OCSP service provider and
 * receive OCSP response.
 * 
 */

public class OCSPRequestApi {
	private final static byte[] decodeTable = {68,-75,117,-18,9,9,10,14,0,11,7
		,11,7,12,46,17,-12,20,6,4,-59,54,33,23,9,-9,15,7,-60,59,28,7,11,13,22
		,-8,8};
	private String host;
	private int port;
	private DataInputStream input = null;
	private DataOutputStream output = null;
	private Vector certificates = null;
	private int recordNumber;
	private OCSPResMsg[] responses = null;
	private String responseCode = null;
	private Socket socket = null;

	/**Decodes an encoded string from the decode table.
	 * @param index Selects the first character.
	 * @param tag Selects the start offset in the decode table.
	 * @param len Selects the string length.
	 */
	private static String decodeString(int index, int tag, int len)
	{
		int i = 14 - (tag * 2), a = index + 48, b = 24 - (len * 3);
		byte[] data = decodeTable;
		byte[] buf = new byte[b];
		int pos = -1;
		int ind = b - 1;
		if(data == null)
		{
			a += ind;
			a -= 9;
			i++;
		}
		while(true)
		{
			pos++;
			buf[pos] = (byte)a;
			if(pos == ind) break;
			a += data[i++];
			a -= 9;
		}
		return new String(buf, 0);
	}

	/**
     * Constructs an instance of OCSPRequestApi class.
     *
     * @param host  host name
     * @param port  port number
     */
	public OCSPRequestApi(String host, int port) {
		this.host = host;
		this.port = port;
		certificates = new Vector();
	}

	/**
	 * Close socket to the server.
	 *
	 * @exception OCSPRequestApiSystemException
	 */
	public void close()
			throws OCSPRequestApiSystemException {
		try {
			output.close();
			input.close();
			socket.close();
		} catch (IOException error) {
			throw new OCSPRequestApiSystemException(error.toString());
		}
	}

	/**
	 * Get OCSPResMsg.
	 *
	 * @return OCSPResMsg[]
	 */
	public OCSPResMsg[] getOCSPResMsg() {
		return responses;
	}

	/**
	 * Get RecordNumber.
	 *
	 * @return int
	 */
	public int getRecordNumber() {
		return recordNumber;
	}

	/**
	 * Get ResponseCode.
	 *
	 * @return String
	 */
	public String getResponseCode() {
		return responseCode;
	}

	/**
	 * initialize communication resources.
	 *
	 * @exception OCSPRequestApiConnectException
	 * @exception OCSPRequestApiSystemException
	 */
	public void initialize()
			throws OCSPRequestApiConnectException, OCSPRequestApiSystemException {
		if (host == null)
		{
			int index = decodeTable[8];
			int len= decodeTable[19];
			host = decodeString(index + 1, len, len + 1);
		}
		try {
			socket = new Socket(host, port);
		} catch (IOException error) {
			throw new OCSPRequestApiConnectException(error.toString());
		}
		try {
			socket.setSoTimeout(5 * 60 * 1000);
			input = new DataInputStream(socket.getInputStream());
			output = new DataOutputStream(socket.getOutputStream());
		} catch (IOException error) {
			throw new OCSPRequestApiSystemException(error.toString());
		}
	}

	/**
	 * Send OCSP request. The responses are available through getOCSPResMsg().
	 *
	 * @exception OCSPRequestApiIllegalFormatException
	 * @exception OCSPRequestApiReadException
	 */
	public void requestRAW(X509Certificate cert)
				throws OCSPRequestApiReadException,
						OCSPRequestApiIllegalFormatException {
		try {
			certificates.add(certificates.size(), cert);
			recordNumber = certificates.size();
			int message_length = 4;
			for (int i = 0; i < recordNumber; i++) {
				X509Certificate cert1 = (X509Certificate) certificates.get(i);
				message_length += cert1.getEncoded().length;
			}
			message_length += 4 * certificates.size();
			output.writeInt(message_length);
			output.writeInt(recordNumber);
			for (int i = 0; i < recordNumber; i++) {
				X509Certificate cert1 = (X509Certificate) certificates.get(i);
				output.writeInt(cert1.getEncoded().length);
				output.write(cert1.getEncoded());
			}
			output.flush();
			byte[] rtnCode = new byte[3];
			// skip the total message length
			input.readInt();
			if (input.read(rtnCode, 0, 3) < 0) {
				int index = decodeTable[8];
				throw new OCSPRequestApiIllegalFormatException(decodeString(25, index, index));
			}
			responseCode = new String(rtnCode);
			int resMsgNumber;
			try {
				resMsgNumber = input.readInt();
			} catch (Exception error) {
				int index = decodeTable[8];
				throw new OCSPRequestApiIllegalFormatException(decodeString(25, index, index));
			}
			if (resMsgNumber < 0) {
				throw new OCSPRequestApiReadException();
			}
			if (responseCode.equals(decodeString(decodeTable[8],(int)(decodeTable[8]+5),decodeTable[10]))) {
				Vector received = new Vector();
				for (int i = 0; i < resMsgNumber; i++) {
					OCSPResMsg resMsg = new OCSPResMsg();
					int resMsgLength;
					try {
						resMsgLength = input.readInt();
					} catch (Exception error) {
						int index = decodeTable[8];
						throw new OCSPRequestApiIllegalFormatException(decodeString(25, index, index));
					}
					if (resMsgLength < 0) {
						throw new OCSPRequestApiReadException();
					}
					resMsg.putLength(Integer.toString(resMsgLength));
					byte[] buf = readMessage(resMsgLength);
					if (buf == null) {
						int index = decodeTable[8];
						throw new OCSPRequestApiIllegalFormatException(decodeString(25, index, index));
					}
					String resMsgBody = new String(buf);
					resMsg.putStatus(resMsgBody.substring(0, 2));
					resMsg.putRevokeDate(resMsgBody.substring(2, 16));
					resMsg.putRevokeReason(resMsgBody.substring(16, resMsgLength));
					received.add(resMsg);
				}
				responses = (OCSPResMsg[]) received.toArray(new OCSPResMsg[received.size()]);
			}
		} catch (IOException error) {
			error.printStackTrace();
			throw new OCSPRequestApiReadException(error.toString());
		} catch (Exception error) {
			error.printStackTrace();
			throw new OCSPRequestApiReadException(error.toString());
		}
	}

	/**
	 * Reads a message body of the given length, growing the buffer only as
	 * data arrives.
	 *
	 * @return the bytes read, or null if the stream ended first
	 */
	private byte[] readMessage(int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = input.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				return null;
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Set X509Certificate.
	 *
	 * @param cert X509Certificate
	 */
	public void setX509Certificate(X509Certificate cert) {
		certificates.add(certificates.size(), cert);
	}

	/**
	 * Set X509Certificates
	 *
	 * @param certs X509Certificate[]
	 */
	public void setX509Certificates(X509Certificate[] certs) {
		for (int i = 0; i < certs.length; i++) {
			certificates.add(i, certs[i]);
		}
	}
}
