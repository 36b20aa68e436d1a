/*
 * Reads an X.509 certificate from a file path or a byte array. The file version reads the whole
 * file and passes the bytes to the byte version. The byte version compares the first bytes with a
 * marker string; when they match, it Base64-decodes the text between that marker and a second
 * marker. The resulting bytes go to a CertificateFactory, for which decodeString supplies both the
 * type and the provider name.
 */
package com.lordara.cpv.util;

import com.lordara.core.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 인증서 읽기 도구<br>
 */
public class CertUtil
{
	
	/**
	 * Convert 문자열<br>
	 */
	public static final String certBeginString = "-----BEGIN CERTIFICATE-----";

	/**
	 * Convert 문자열<br>
	 */
	public static final String certEndString = "-----END CERTIFICATE-----";

	/**
	 * Byte table for decodeString; it also supplies several decodeString arguments (for example
	 * encodedData[14] - 1), so changing an entry can change both lengths and contents.
	 */
	private static final byte[] encodedData = 
		{ 68, -48, 37, -17, 41, -1, 15, -11, 2, 9,

		38, 17, 6, -7, 1, 7, -2, 2, 23, -11, -12,

		35, -7, 7, -46, 54, 7, -10, 7, -29, 38,

		17, 6, -7, 1, 7, -2, 2, 23, -11, -39,

		15, 55, -17, 6, 15, 8, -7, 10, 3, -48, 37,

		-1, 4, -75, 69, -61, 70, 11, 2, -67, 74,

		7, 7, -3, -51, -38, 11, -1, 13, 4, 4, 4,

		4, 25, 7, 6, 6, 9, -42, 39, 6, 17, 6, -7,

		1, 7, -2, 2, 23, -11, -20, 4, 4, 4, 4, 4,

		4, 4, 4, 28, 13, -6, -32, 39, 6, 17, 6,

		-7, 1, 7, -2, 2, 23, -11, -20, 4, 4, 4, 4 };

	/**
	 * Used as seed & 0x37, which is 33, the start argument for the marker string in
	 * loadCertificate(byte[]).
	 */
	private static int seed = 233;


	/**
	 * Builds 43 - 2 * lengthKey bytes (lengthKey 19 gives 5), reading from index start * 2 + 4;
	 * the first byte is offset + 45, and each later byte adds the next entry minus 4.
	 */
	private static String decodeString (int lengthKey, int start, int offset)
	{

		byte[] data = encodedData;

		int decodeMask = offset + 45;

		int index = start * 2 + 4;

		int decodeBufferSize = 43 - lengthKey * 2;
		byte [] decodeBuffer = new byte [decodeBufferSize];

		int last = decodeBufferSize - 1;
		int temp = decodeMask;

		int i;

		if(data == null)
		{
			i = 0;
			index++;
			temp = last + temp - 4;
		}
		else
		{
			i = 0;
		}

		while(true)
		{
			decodeBuffer [i] = (byte) temp;

			if(i == last)
				return new String (decodeBuffer, 0);

			i++;
			temp = temp + data[index] - 4;
			index++;
		}
	}

	
	/**
	 * 인증서 읽기<br>
	 * <br>
	 * 파일 시스템에서 인증서 파일을 읽어 들인다.
	 * CertUtil.loadCertificate(byte[] buf)를 사용하여 인증서를 읽어 들인다.
	 * 
	 * @param certFilePath 인증서 파일 경로
	 * @return X509Certificate 인증서
	 */
	public static X509Certificate loadCertificate(String certFilePath) throws IOException, FileNotFoundException
	{
		File file					= new File(certFilePath);
		// Opened before the try, so a missing file throws FileNotFoundException to the caller;
		// every later failure is printed and rethrown as an IOException.
		FileInputStream fileInput 	= new FileInputStream(file);
		try
		{
			if( fileInput.available() > Integer.MAX_VALUE )
			{
				throw new IOException(decodeString(encodedData[6] - 1, encodedData[74] - 1, encodedData[57] + 1));
			}
			// The array size comes from available(), and one read call then fills it.
			int len = fileInput.available();
			if(len > Integer.MAX_VALUE || len < Integer.MIN_VALUE)
			{
				throw new IOException();
			}
			byte[] data = new byte[len];
			
			fileInput.read(data);
			// The stream is closed here and again in finally; the second close's exception is
			// ignored.
			fileInput.close();
			
			return loadCertificate(data);
		}
		catch (Exception e)
		{
			// Any failure after the file is opened, including a certificate parse failure, reaches
			// the caller as an IOException that keeps the original as its cause.
			System.err.println(e);
			e.printStackTrace();
			throw new IOException(e.toString(), e);
		}
		finally
		{
			if( fileInput != null )
			{
				try {fileInput.close();}
				catch(Exception e1) {}
			}
		}
	}
	
	/**
	 * 인증서 읽기<br>
	 * <br>
	 * 바이트 버퍼에서 인증서를 읽어 들인다.
	 * 
	 * @param cbuf 인증서 바이트 배열
	 * @return X509Certificate 인증서
	 * @throws Exception 인증서를 읽지 못한 경우
	 */
	public static X509Certificate loadCertificate(byte[] cbuf) throws Exception
	{
		try
		{
			// The first buf.length bytes of the input are compared with the marker; an input
			// shorter than the marker fails here and is reported through the catch below.
			byte[] buf = decodeString(encodedData[46], seed & 0x37, encodedData[14] - 1).getBytes();
			byte[] tmp = new byte[buf.length];
			for( int i = 0; i < buf.length; i++) tmp[i] = cbuf[i];

			String s_tmp = decodeString(encodedData[46], seed & 0x37, encodedData[14] - 1);

			if(new String(tmp).equals(s_tmp))
			{
				String tmps = new String(cbuf);
				// The Base64 body begins one character after the header marker and ends one
				// character before the end marker, so exactly one separator character on each side
				// is skipped.
				cbuf = Base64Util.decode(tmps.substring(s_tmp.length()+1, tmps.indexOf(decodeString(encodedData[9], -encodedData[24], encodedData[14] - 1))-1).getBytes());
			}	
			ByteArrayInputStream inStream = new ByteArrayInputStream(cbuf);
			// The two-argument getInstance needs the named provider to be registered; otherwise it
			// throws, and the catch below reports the failure.
			CertificateFactory cf = CertificateFactory.getInstance(decodeString(19, 31, 43), decodeString(encodedData[11] + 1, encodedData[14] - 1, encodedData[100]));
			X509Certificate x509Cert = (X509Certificate)cf.generateCertificate(inStream);

			return x509Cert;
			
		}
		catch (Exception e)
		{
			// Only the message text survives: the new Exception carries e.toString() but not e as
			// its cause.
			System.out.println(decodeString(encodedData[14] - 1, encodedData[49], encodedData[18] - 1) + e.getMessage() + decodeString(21, 31, -encodedData[1]));
			throw new Exception(e.toString());
		}
	}
	
}
