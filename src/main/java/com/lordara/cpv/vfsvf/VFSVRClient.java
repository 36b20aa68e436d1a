/*
 * Sends DER-encoded certificates to a verification server over a TCP socket and reads back a
 * result code, a message, and per-certificate status, revocation date and revocation reason. The
 * static verify overloads turn PEM text or X509Certificate objects into DER and all lead to the
 * byte[][] variant. That variant creates an instance, calls initialize to open the socket and
 * streams, then calls requestRAW to write the request and parse the reply into fields, and closes
 * the instance in a finally block. The getters expose the fields that requestRAW sets. All fixed
 * text in the class is built at load time by decodeString from encodedShorts.
 */
package com.lordara.cpv.vfsvf;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.Base64Util;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.util.SocketManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class VFSVRClient {
	/**
	 * Source table for decodeString, which rebuilds every header, footer, log text and prefix in
	 * the class from running sums over a contiguous run of these entries. Changing an entry
	 * changes each string whose run covers it.
	 */
	private static final short[] encodedShorts = { 43, 94, 10, -66, -284, -284, -296, -268, -287, -297, -283, -312, -210, -297, -272,
		-280, -300, -270, -283, -318, -301, -262, -330, -293, -233, -256, -296, -276, -290, -269, -368, -234, -265,
		-270, -287, -285, -285, -279, -298, -327, -310, -344, -293, -230, -300, -271, -281, -288, -334, -16416,
		-1460, -1348, 18088, -17340, 4756, 11732, -14788, 265, -2461, 15848, -14540, 3328, 10360, -14827, -5496,
		4915, 14272, -17697, 1406, -4361, -256, 19502, -282, -271, -282, -332, -251, -271, -283, -367, -258, -310,
		-18665, 18088, -15180, -6748, 6520, 14272, -15968, -4148, 8329, -9149, -256, 19502, -284, -284, -284, -314,
		-18740, 5680, -7060, 18984, -16164, 15596, -284, -258, -310, 17020, -14788, 265, -2461, 15848, -11628,
		-9916, 20692, -16528, 1368, 14308, -258, -310, -345, -293, -14788, 265, -2461, 15848, -14540, 3328, 10360,
		-14827, -5496, 4915, 14272, -17336, 637, 1291, 14272, -14519, -4309, 7041, -9149, -256, 19502, -296, -268,
		-287, -297, -283, -312, -206, -301, -271, -293, -287, -265, -364, -293, -228, -319, -289, -275, -274, -250,
		-271, -282, -295, -287, -281, -290, -286, -265, -299, -339, -227, -286, -269, -331, -243, -295, -272, -295,
		-283, -285, -326, -310, -5496, 1603, 1900, 1480, -7900, 21252, -20532, 2320, 17360, -21250, -296, -268,
		-287, -297, -283, -312, -206, -301, -271, -293, -287, -265, -364, -267, -310, -346, -293, -230, -300, -271,
		-281, -288, -334, -16416, -1460, 2208, 14532, -15180, -6748, 6520, 14272, -14519, -4309, 7041, -9149, -256,
		19502, 5680, -7060, 18984, -16164, -5940, 21252, -20532, 2320, 17360, -21250, -284, -314, -14827, -5496,
		19471, -18152, 1900, 1480, 13636, -21252, 6176, 14224, -258, -310, -284, -314, 5680, -7060, 18984, -21252,
		6176, -7312, 21252, -20532, 2320, 17360, -21250, -341, -293, -230, -300, -271, -281, -288, -334, -16416,
		-1460, -1348, 18088, -15180, -6748, 1612, 4244, -1071, -4361, -256, 19502, -284, -314, -14827, -5496, 19471,
		-18152, 1900, 1480, 13636, -284, -258, -310, 17020, -14788, 265, -2461, 15848, -11628, -9916, 20692, -15968,
		-6132, 21248, -258, -310, -250, -271, -282, -324, -259, -275, -291, -355, -258, -310, -296, -268, -287,
		-297, -283, -312, -244, -295, -276, -245, -289, -327, -283, -271, -325, -267, -310, 17020, -14788, 265,
		-2461, 15848, -16507, 3839, 11816, -258, -310, -18665, 18088, -15180, -6748, 6148, 14644, -15960, 3880, 324,
		-5103, -4361, -256, 19502, -284, -284, -284, -284, -263, -281, -282, -282, -279, -330, -249, -282, -271,
		-282, -295, -287, -281, -290, -286, -265, -299, -308, -284, -284, -284, -284, -340, -293, -230, -300, -271,
		-281, -288, -334, -16416, -1460, 17032, -284, -314, -14827, -5496, 19471, -12776, -7060, 18984, -258, -310,
		-296, -268, -287, -297, -283, -312, -219, -279, -289, -273, -295, -292, -273, -287, -267, -305, -344, -293,
		-233, -256, -296, -276, -290, -269, -342, -310, -342, -293, -14788, 265, -2461, 15848, -16507, 3839, 11816,
		-14540, 3328, 10360, -15016, 1277, 12895, -245, -296, -268, -287, -332, -234, -265, -272, -280, -300, -270,
		-283, -359, -293, -14648, -3560, 2800, 14272, -16479, -200, 4892, -9149, -256, 19502, -283, -279, -293,
		-282, -286, -282, -286, -281, -296, -268, -287, -297, -283, -312, -210, -297, -272, -280, -300, -270, -283,
		-318, -301, -262, -330, -293, -233, -256, -296, -276, -290, -269, -368, -234, -265, -272, -280, -300, -270,
		-283, -342, -310, -284, -284, -284, -284, -260, -275, -294, -320, -249, -282, -271, -282, -295, -287, -281,
		-290, -286, -265, -299, -308, -284, -284, -284, -284, -296, -268, -287, -297, -283, -312, -225, -275, -281,
		-280, -298, -344, -293, -233, -256, -296, -276, -290, -269, -368, -243, -278, -305, -310, -343, -293, -230,
		-300, -271, -281, -288, -334, -16416, -1460, -1348, 18088, -14788, 265, -2461, 15848, -14540, 3328, 10360,
		-15016, 1277, -1669, 14272, -17480, -3403, 231, -256, 19502, -296, -268, -287, -297, -283, -312, -219, -279,
		-289, -273, -295, -292, -273, -287, -267, -305, -344, -293, -233, -256, -296, -276, -275, -299, -353, -243,
		-278, -305, -310 };

	/**
	 * Combined with & and | to form some decodeString arguments, so its value fixes which table
	 * run those calls read; nothing in this class reassigns it.
	 */
	private static int decodeKey = 181;

	/**
	 * Compared against the start of text in DERtoPEM and PEMtoDER; its length decides how many
	 * characters those checks slice off.
	 */
	private static String pemHeader = VFSVRClient.decodeString(26, -encodedShorts[464], -14556);

	private static String pemFooter = VFSVRClient.decodeString(24, 513, -14556);

	public static String OCSP_ERRCODE = VFSVRClient.decodeString(2, -1, -14568);

	/**
	 * Created from the socket by initialize; requestRAW writes here and reads from input, so it
	 * must run after initialize.
	 */
	private DataInputStream input;

	private DataOutputStream output;

	private String clientName = null;

	private String clientInfo = null;

	private String resCode = null;

	private String resMessage = null;

	/**
	 * Parallel arrays filled by requestRAW with one slot per entry the server lists; a slot stays
	 * null when that entry is too short to carry the field.
	 */
	private String[] status = null;

	private String[] revokedDates = null;

	private String[] revokeReasons = null;

	private Socket socket;

	private String host;

	private int port;

	public VFSVRClient(String clientName, String clientInfo, String host,
			int port) {
		this.clientName = clientName;
		this.clientInfo = clientInfo;
		this.socket = null;
		// Copies host; a null host throws NullPointerException here, which verify(byte[][])
		// reports as ERR_NULLPOINTER.
		this.host = new String(host);
		this.port = port;
	}

	public static String DERtoPEM(byte[] der) throws VFSVRException {
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Passes the input bytes through Base64Util.decode and reads the output as
			// platform-default text.
			Base64Util.decode(new ByteArrayInputStream(der), baos);

			String encode = new String(baos.toByteArray());
			// Adds header, a separator and footer only when the text lacks the header; text
			// shorter than the header makes substring throw an uncaught
			// StringIndexOutOfBoundsException.
			if (!pemHeader.equals(encode.substring(0, pemHeader.length()))) {
				encode = pemHeader
						+ VFSVRClient.decodeString(0, -1, -14521)
						+ encode + pemFooter;
			}
			return encode;

		} catch (IOException e) {
			// Only an IOException from the Base64 step is wrapped, with code ERR_DERtoPEM and a
			// fixed prefix before the cause text.
			throw new VFSVRException(
					VFSVRCode.ERR_DERtoPEM,
					VFSVRClient.decodeString(
							decodeKey & 0x5b, 
							-encodedShorts[158], 
							-14590
					) + e.getMessage()
			);
		}
	}

	public static byte[] PEMtoDER(String pem) throws VFSVRException {
		try {

			String encode = pem;
			// With a header present, the body starts one character past the header and ends one
			// character before the footer; a missing footer makes indexOf return -1, and substring
			// then throws.
			if (pemHeader.equals(encode.substring(0, pemHeader.length()))) {
				encode = encode.substring(pemHeader.length() + 1, encode
						.indexOf(pemFooter) - 1);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Text without the header is decoded whole, using platform-default bytes.
			Base64Util.decode(new ByteArrayInputStream(encode.getBytes()), baos);
			return baos.toByteArray();

		} catch (IOException e) {
			throw new VFSVRException(
					VFSVRCode.ERR_PEMtoDER, 
					VFSVRClient.decodeString(
							decodeKey & 0x5b, 
							-encodedShorts[158], 
							-14590
					) + e.getMessage()
			);
		}
	}

	public static String verify(String clientName, String clientInfo,
			String host, int port, String pemCert) throws VFSVRException {

		// The PEM text is converted before anything else, so a conversion failure surfaces before
		// any connection is opened.
		return VFSVRClient.verify(clientName, clientInfo, host, port,
				PEMtoDER(pemCert));
	}

	public static String verify(String clientName, String clientInfo,
			String host, int port, X509Certificate cert) throws VFSVRException {

		try {
			// getEncoded supplies the DER form; an encoding failure becomes ERR_X509CERT.
			return VFSVRClient.verify(clientName, clientInfo, host, port, cert
					.getEncoded());
		} catch (CertificateEncodingException e) {
			throw new VFSVRException(
					VFSVRCode.ERR_X509CERT, 
					VFSVRClient.decodeString(
							encodedShorts[0] - 1, 
							138, 
							-14590
					) + e.getMessage()
			);
		}
	}

	public static String verify(String clientName, String clientInfo,
			String host, int port, byte[] derCert) throws VFSVRException {

		// Sends the certificate as a one-element batch and returns the first status, or null when
		// no status array came back.
		String[] results = VFSVRClient.verify(clientName, clientInfo, host, port,
				new byte[][] { derCert });

		if (results == null)
			return null;

		return results[0];
	}

	public static String[] verify(String clientName, String clientInfo,
			String host, int port, String[] pemCerts) throws VFSVRException {

		byte[][] derCerts = new byte[pemCerts.length][];
		// Converts in order; the first failing conversion throws, and no connection is made.
		for (int i = 0; i < derCerts.length; i++)
			derCerts[i] = PEMtoDER(pemCerts[i]);

		return VFSVRClient.verify(clientName, clientInfo, host, port, derCerts);
	}

	public static String[] verify(String clientName, String clientInfo,
			String host, int port, X509Certificate[] cert) throws VFSVRException {

		byte[][] derCerts = new byte[cert.length][];
		for (int i = 0; i < derCerts.length; i++)
			try {
				// Any certificate that cannot be encoded aborts the whole batch with ERR_X509CERT
				// before connecting.
				derCerts[i] = cert[i].getEncoded();
			} catch (CertificateEncodingException e) {
				throw new VFSVRException(
						VFSVRCode.ERR_X509CERT, 
						VFSVRClient.decodeString(
								encodedShorts[0] - 1, 
								138, 
								-14590
						) + e.getMessage()
				);
			}

		return VFSVRClient.verify(clientName, clientInfo, host, port, derCerts);
	}

	public static String[] verify(
			String clientName, 
			String clientInfo,
			String host, 
			int port, 
			byte[][] derCert
	) throws VFSVRException {

		VFSVRClient vfs = null;
		String resStatus[] = null;
		try {
				// Order matters: initialize opens the socket and streams that requestRAW needs,
				// and requestRAW fills the fields the getters read. Only the status array is
				// returned, and the other getter results are discarded.
				vfs = new VFSVRClient(clientName, clientInfo, host, port);
				vfs.initialize();
				vfs.requestRAW(derCert);
				vfs.getResCode();
				resStatus = vfs.getStatus();
				vfs.getRevokedDate();
				vfs.getRevokeReason();
				return resStatus;
		} catch (NullPointerException e) {
			throw new VFSVRException(
				VFSVRCode.ERR_NULLPOINTER, 
				VFSVRClient.decodeString(
						15, 
						190, 
						-14590
				) + e.getMessage()
			);
		} catch (VFSVRException e) {
			// Every VFSVRException from the steps, including a non-success server code, is
			// rewrapped with ERR_NULLPOINTER, so the earlier code survives only inside the
			// appended message text.
			throw new VFSVRException(
					VFSVRCode.ERR_NULLPOINTER, 
					VFSVRClient.decodeString(
							15, 
							190, 
							-14590
					) + e.getMessage()
			);
		} finally {
			try {
				// Runs after both success and failure; the empty catch also absorbs the
				// NullPointerException raised when the constructor threw and vfs is still null.
				vfs.close();
			} catch (Exception e) {
			}
		}
	}

	public void close() throws VFSVRException {
		try {
			// Closes output, then input, then the socket; an IOException from any of them is
			// reported as ERR_SocketIO.
			INISAFECore.CoreLogger(
					INISAFECore.DEBUG, 
					VFSVRClient.decodeString(
							22, 
							205, 
							-14614
					)
			);
			if (this.output != null) {
				this.output.close();
			}
			if (this.input != null) {
				this.input.close();
			}
			if (this.socket != null) {
				this.socket.close();
			}

		} catch (IOException e) {
			throw new VFSVRException(
					VFSVRCode.ERR_SocketIO, 
					VFSVRClient.decodeString(
							24, 
							537, 
							-14590
					) + e.getMessage()
			);
		} finally {
			// Each close is repeated in its own guarded block, so a failure on one still lets the
			// others run; errors from these repeated closes are ignored.
			try {
				if (this.output != null) {
					this.output.close();
				}
			} catch (Exception e) {
			}
			try {
				if (this.input != null) {
					this.input.close();
				}
			} catch (Exception e) {
			}
			try {
				if (this.socket != null) {
					this.socket.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public String getResCode() {
		return this.resCode;
	}

	public String[] getRevokeReason() {
		return this.revokeReasons;
	}

	public String[] getRevokedDate() {
		return this.revokedDates;
	}

	public String[] getStatus() {
		return this.status;
	}

	public void initialize() throws VFSVRException {
		// A null host is replaced by a built-in default before connecting.
		if (host == null)
			host = VFSVRClient.decodeString(
					8, 
					471, 
					-14560
			);

		try {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString(encodedShorts[2] + 1,
					385, -14608) + host
					+ VFSVRClient.decodeString(0, 138, -14569)
					+ port
					+ VFSVRClient.decodeString(12, 77, -14552));
			// SocketManager supplies the connection; an IOException is logged with host and port
			// and rethrown as ERR_Socket, which leaves the streams unset.
			this.socket = SocketManager.getSocket(host, port);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString(decodeKey & 0x5e, encodedShorts[57] - 1, -14609));
		} catch (IOException e) {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString(encodedShorts[2] + 1, 
					385, -14608) + host
					+ VFSVRClient.decodeString(0, 138, -14569)
					+ port
					+ VFSVRClient.decodeString(13, -encodedShorts[210], -14552));
			throw new VFSVRException(VFSVRCode.ERR_Socket ,
					VFSVRClient.decodeString(26, 406, -14590)+e.getMessage());
		}

		try {
			// Reads on this socket time out after 20000 ms, so a silent server makes requestRAW
			// fail with an IOException instead of blocking forever.
			this.socket.setSoTimeout(20000);
			this.input = new DataInputStream(this.socket.getInputStream());
			this.output = new DataOutputStream(this.socket.getOutputStream());
		} catch (IOException e) {
			throw new VFSVRException(VFSVRCode.ERR_SocketIO ,
					VFSVRClient.decodeString(29, 589, -14590)+e.getMessage());
		}
	}

	public void requestRAW(byte[][] derCert) throws VFSVRException {
		try {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString(39, 432, -14610));

			// request: total length, 0, certificate count, then each certificate as length + bytes
			int derNum = derCert.length;
			int[] derLen = new int[derNum];
			// totLen counts everything after the length field: 8 bytes for the zero word and the
			// count, plus a 4-byte length and the bytes of each certificate. Two certificates of
			// 100 and 200 bytes give 8 + 104 + 204 = 316.
			int totLen = 8; 
			for (int i = 0; i < derNum; i++) {
				derLen[i] = derCert[i].length;
				totLen += derLen[i] + 4;
			}

			// DataOutputStream writes each int as four big-endian bytes.
			output.writeInt(totLen);
			output.writeInt(0);
			output.writeInt(derNum);
			for (int i = 0; i < derNum; i++) {
				// The length and a full hex dump of each certificate are logged at DEBUG level.
				INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString(encodedShorts[2], 309, 
						-14578)+ derLen[i]);
				INISAFECore.CoreLogger(
						INISAFECore.DEBUG,
						VFSVRClient.decodeString(
								encodedShorts[2], 
								67, 
								-14610
						) 
						+ Hex.dumpHex(derCert[i])
				);
				output.writeInt(derLen[i]);
				output.write(derCert[i]);
			}
			INISAFECore
					.CoreLogger(
							INISAFECore.DEBUG, 
							VFSVRClient.decodeString(
									28, 
									561, 
									-14611
							)
					);
			// Pushes the whole request out before the response is read.
			output.flush();
		}  catch (IOException e) {
			// A write failure becomes ERR_SocketRequest, and no response is read.
			throw new VFSVRException(VFSVRCode.ERR_SocketRequest, 
					VFSVRClient.decodeString(
							34, 
							479, 
							-14590
					) + e.getMessage()
			);
		} try {

			String endBytes = "";
			INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString(
					31, 
					36,
					-14612)
			);

			// The response starts with its own big-endian body length; a negative value is
			// rejected before anything is read.
			int totLen = input.readInt();
			if (totLen < 0) {
				throw new IOException(VFSVRClient.decodeString(
						encodedShorts[2] + 1, decodeKey | 0x48, 
						3913)); 
			}

			int bytesRead = 0;
			int readCount = 0;
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] buf = new byte[4];

			do {
				// Reads at most 4 bytes per call and never past totLen. The loop ends on a full
				// body, at end of stream (-1) or on a zero-length read, so a short response leaves
				// fewer bytes, and later readInt calls on dis throw EOFException.
				readCount = input.read(buf, 0, Math.min(buf.length, totLen - bytesRead));
				if (readCount > 0) {
					received.write(buf, 0, readCount);
					bytesRead += readCount;
				}
			} while (bytesRead < totLen && readCount > 0);
			byte[] apduBytes = received.toByteArray();

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					apduBytes));

			// response: 3-byte result code, message, then one status entry per certificate
			int lenEndBytes = 3;
			buf = new byte[lenEndBytes];
			dis.read(buf);
			endBytes = new String(buf);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient
					.decodeString(
							encodedShorts[2], 
							396,
							-14573
					) 
					+ endBytes);

			int lenRecvStr = dis.readInt();
			INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString(
					14, 
					237, 
					-14573)
			+ lenRecvStr);
			// The message length must fit in the bytes still buffered. Otherwise a VFSVRException
			// carrying only a message is thrown, and its errCode stays the class default.
			if (lenRecvStr < 0 || lenRecvStr > dis.available()) {
				throw new VFSVRException(
					VFSVRClient.decodeString(
							encodedShorts[2], decodeKey - 1, 
							0
					)
				);
			}
			buf = new byte[lenRecvStr];
			dis.read(buf);
			String recvStr = new String(buf);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString(
					12, 
					-encodedShorts[4], 
					-14573
			) 
			+ recvStr);

			int listNum = dis.readInt();
			int listLogIndex = encodedShorts[2] + 1;
			INISAFECore.CoreLogger(
					INISAFECore.DEBUG, 
					VFSVRClient.decodeString(
							listLogIndex, 
							listLogIndex | 0x50, 
							-14573
					) 
					+ listNum
			);
			// Each listed entry needs at least its 4-byte length, so the count cannot exceed
			// available/4; for example, 40 remaining bytes allow at most 10 entries.
			if (listNum < 0 || listNum > dis.available() / 4) {
				throw new VFSVRException(
						VFSVRClient.decodeString(
								encodedShorts[2], 
								-encodedShorts[173], 
								3913
						)
				);
			}
			int[] lenRVSTA = new int[listNum];
			String[] readStatus = new String[listNum];
			String[] revokeDates = new String[listNum];
			String[] revokeReason = new String[listNum];

			// Entry layout: a length L, then a 2-byte status if L > 0, then, if L > 2, a 14-byte
			// date followed by L - 16 bytes of reason. L = 20 yields status, date and a 4-byte
			// reason, L = 2 yields only the status, and L <= 0 leaves all three null.
			for (int i = 0; i < listNum; i++) { 
				lenRVSTA[i] = dis.readInt();
				if (lenRVSTA[i] > 0) { 
					buf = new byte[2];
					dis.read(buf); 
					readStatus[i] = new String(buf);
					String itemPrefix = VFSVRClient.decodeString(2, -encodedShorts[76], -14573);
					int itemNo = i + 1;
					INISAFECore.CoreLogger(INISAFECore.DEBUG, itemPrefix + itemNo + VFSVRClient.decodeString(encodedShorts[2], 336, 
							2761 
					) + readStatus[i]);

					if (lenRVSTA[i] > 2) { 
						buf = new byte[14];
						dis.read(buf); 
						revokeDates[i] = new String(buf);
						INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString(2, -encodedShorts[76], 
								 -14573
						) + itemNo + VFSVRClient.decodeString(13, -encodedShorts[6], 
								2761
						) + revokeDates[i]);

						// An L from 3 to 15 gives a negative reason length, so the date is read
						// but the reason stays null; a reason longer than the remaining bytes is
						// also skipped.
						int lenRevReason = lenRVSTA[i] - 2 - 14; 
						if (lenRevReason >= 0 && lenRevReason <= dis.available()) {
							buf = new byte[lenRevReason];
							dis.read(buf);
							revokeReason[i] = new String(buf);
							INISAFECore
									.CoreLogger(
											INISAFECore.DEBUG, 
											VFSVRClient.decodeString(
													2, 
													-encodedShorts[76], 
													-14573
											) + itemNo
											+ VFSVRClient.decodeString(
													13, 
													102, 
													2761
											)
											+ revokeReason[i]
										);

						}
					}
				}
			}
			// Results are stored only after the whole body has been parsed, so a parse failure
			// leaves this instance's earlier results in place.
			this.resCode = endBytes;
			this.resMessage = recvStr;
			this.status = readStatus;
			this.revokedDates = revokeDates;
			this.revokeReasons = revokeReason;
		} catch (IOException e) {
			// Any IOException during reading or parsing, including a socket timeout or
			// EOFException, becomes ERR_SocketResponse.
			throw new VFSVRException(VFSVRCode.ERR_SocketResponse,
					VFSVRClient.decodeString(
							35, 
							1, 
							-14590
					) + e.getMessage());
		} finally {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, VFSVRClient.decodeString( 23, 
					115, -14613 ));
		}

		// Reached only after a successful parse. Any result code other than the expected success
		// code throws with the server's code and message, even though the result fields are
		// already set.
		if (!resCode.equals(VFSVRClient.decodeString( 2,  
				89, -14559))) {

			throw new VFSVRException(resCode, resMessage);
		}
	}

	public void setClientInfo(String clientName, String clientInfo) {
		this.clientName = clientName;
		this.clientInfo = clientInfo;
	}

	// Builds a string of lastIndex + 1 chars from running sums over encodedShorts.
	private static String decodeString(int lastIndex, int offset, int seed) {
		// The first character is -14511 - seed, and each further character adds table[offset + 4 +
		// k] + 284 to the previous value, cast to char. lastIndex 2 reads table[offset + 5] and
		// table[offset + 6] and returns three characters. offset + 4 + lastIndex must stay inside
		// the table, or ArrayIndexOutOfBoundsException follows.
		int pos = offset + 4;
		short[] table = VFSVRClient.encodedShorts;
		int value = -14511 - seed;
		int len = lastIndex + 1;
		char[] chars = new char[len];
		int end = len - 1;
		int i = 0;
		if (table == null) {
			i = 0;
			value = value + end + 284;
		}
		while (true) {
			pos++;
			chars[i] = (char) value;
			if (i == end)
				return new String(chars);
			i++;
			value = value + table[pos] + 284;
		}
	}

}
