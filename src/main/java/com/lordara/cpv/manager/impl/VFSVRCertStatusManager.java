/*
 * Checks whether a certificate is still good by asking a remote status server, using settings from
 * a caller-supplied Properties object or from the properties file named in the parameters. Each
 * constructor checks the parameter type and then calls loadConfiguration. That method writes
 * version, host and port into static fields of VFSVRCertStatusManagerParameters, so every instance
 * shares the most recently loaded values. It then registers that host and port with SocketManager
 * under a fixed label. Both engineIsValid methods pass a certificate to VFSVRClient.verify and
 * turn the returned status text into a boolean, errorMessage and inefficacy.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.cpv.vfsvf.VFSVRClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * VFSVR Client<br>
 * <br>
 * VFSVR 클라이언트의 구현체이다.<br>
 * 기본적으로 파라메터에 지정된 프로퍼티 파일의 설정값을 사용한다.<br>
 * new VFSVRCertStatusManager(CertStatusManagerParameters params, Properties properties)로 
 * 생성자를 호출할 때 Properties를 지정하면<br>
 * 지정된 값을 사용한다.
 */
public class VFSVRCertStatusManager extends CertStatusManagerSpi
{

	/**
	 * Table read only by decodeString, where each character is the previous one plus an entry plus
	 * 994, so editing one entry shifts every later character of each string that reads it.
	 */
	private static final short[] encodedData = { 22, 5, 72, -45, -995, -1010, -981, -991, -998, -1044, -18302, 1950, 13370, -11757,
			-5914, 181, 13514, -15466, -4287, -2693, 3534, -1781, -5071, -966, 18792, -1008, -15485, -4930, 3086, -3843,
			16210, -948, -1010, -981, -991, -998, -1030, -954, -979, -981, -993, -1004, -988, -995, -1063, -1003, -968,
			-1020, -1006, -978, -997, -1042, -11693, -4799, 13510, -20542, 4459, 13101, -15838, -4270, -4410, 20542,
			-18406, 223, 4297, -5813, -5071, -966, 18792, -1000, -15846, -4270, 17126, -13486, -7770, 18274, -968,
			-1020, -969, -994, -994, -1010, -997, -1010, -981, -991, -998, -1044, -12310, -1302, 10630, -11757, -5914,
			181, 13514, -15466, -4287, -2693, 3534, -1781, -5071, -966, 18792, -1008, -15485, -4930, 3086, -3843, 16210,
			-948, -1010, -981, -991, -998, -1030, -960, -963, -991, -992, -1069, -1003, -968, -1020, -998, -1010, -981,
			-991, -1010, -1018, -954, -979, -981, -993, -1004, -988, -995, -977, -977, -1011, -982, -1002, -979, -1009,
			-981, -993, -1077, -917, -986, -996, -993, -1078, -928, -991, -1063, -940, -1010, -981, -991, -998, -1009,
			-960, -981, -992, -1027, -961, -1013, -975, -993, -996, -1032, -974, -981, -1007, -988, -996, -981, -1028,
			-977, -977, -1011, -982, -1002, -979, -1009, -981, -993, -1063, -993, -989, -1003, -992, -996, -992, -996,
			-991, -1010, -981, -991, -998, -1030, -960, -963, -991, -992, -1010, -981, -991, -998, -1030, -967, -987,
			-996, -996, -994, -1010, -981, -991, -998, -1044, -959, -953, -997, -998, -985, -988, -1006, -978, -997,
			-1042, -11693, -4799, 13510, -20542, 4459, 13101, -16054, -1814, 14886, -15932, -5908, 18858, -15838, -4270,
			-4410, 20542, -18406, 223, 4297, -5813, -5071, -966, 18792, -1000, -15846, -4270, 17126, -13486, -7770,
			18274, -968, -1020, -969, -994, -994, -1010 };

	/**
	 * Masked with fixed constants to produce decodeString arguments (for example seed & 0x1c gives
	 * 8), so changing it changes every string built from those masks.
	 */
	private static int seed = 234;

	/**
	 * Stays null unless the two-argument constructor receives a non-null Properties;
	 * loadConfiguration treats null as "read the file".
	 */
	private Properties properties = null;

	private VFSVRCertStatusManagerParameters params;

	
	/**
	 * 생성자<br>
	 * 
	 * @param params VFSVRCertStatusManagerParameters
	 */
	public VFSVRCertStatusManager(CertStatusManagerParameters params)
		throws InvalidAlgorithmParameterException
	{
		// The superclass receives the parameters before their type is checked.
		super(params);

		// Any other CertStatusManagerParameters implementation is rejected, because
		// loadConfiguration needs propertiesPath.
		if ( params instanceof VFSVRCertStatusManagerParameters == false )
			throw new InvalidAlgorithmParameterException(decodeString(51, 132, 31));

		this.params = (VFSVRCertStatusManagerParameters)params;

		// properties is still null here, so configuration always comes from params.propertiesPath.
		loadConfiguration();
	}
	
	/**
	 * 생성자<br>
	 * <br>
	 * 프로퍼티를 통해 설정값을 지정하는 경우를 위한 생성자이다.
	 * 
	 * @param params VFSVRCertStatusManagerParameters
	 * @param properties 사용자 properties
	 * @throws InvalidAlgorithmParameterException
	 */
	public VFSVRCertStatusManager(CertStatusManagerParameters params, Properties properties)
		throws InvalidAlgorithmParameterException
	{
		super(params);

		if ( params instanceof VFSVRCertStatusManagerParameters == false )
			throw new InvalidAlgorithmParameterException(decodeString(51, 132, 31));

		this.params = (VFSVRCertStatusManagerParameters)params;
		// A null argument leaves the field null, which makes loadConfiguration fall back to the
		// file, just as the one-argument constructor does.
		if (properties != null) this.properties = properties;
		
		loadConfiguration();
	}

	/**
	 * Returns length + 1 characters: the first is offset + 49, and each later one adds data[index]
	 * + 994, with reads starting at start + 4; a length of 0 reads no table entry.
	 */
	private static String decodeString(int length, int start, int offset)
	{
		short[] data = encodedData;

		int decodeBufferSize = length + 1;
		int temp = offset + 49;
		int index = start + 4;

		char[] decodeBuffer = new char[decodeBufferSize];
		int last = decodeBufferSize - 1;

		int i = 0;

		if (data == null)
		{
			index++;
			i = 0;
			temp = temp + last + 994;
		}

		while (true)
		{
			// The int is narrowed to char, so only the low 16 bits of the running sum are kept.
			decodeBuffer[i] = (char) temp;

			if (i == last)
				return new String(decodeBuffer);

			i++;
			temp = temp + data[index] + 994;
			index++;
		}
	}

	/**
	 * Must run after params is set, because it reads propertiesPath whenever no properties were
	 * supplied.
	 */
	private void loadConfiguration() 
	{
		if ( properties == null ) 
		{
			properties = new Properties();

			FileInputStream fis	= null;

			try
			{
				// A missing or unreadable file is only printed; the empty Properties then makes
				// every lookup below return its default.
				fis = new FileInputStream(params.propertiesPath);
				properties.load(fis);
			}
			catch (FileNotFoundException e) {e.printStackTrace();}
			catch (IOException e) {e.printStackTrace();}
			finally 
			{
				if( fis != null )
				{
					try { fis.close(); }
					catch (Exception e2) {}
				}
			}	
		}

		// If parsing fails, the failure is logged and version keeps its current static value (2
		// unless an earlier load changed it).
		String	keyValue	= properties.getProperty(decodeString(12, 120, 37), decodeString(0, 1, 1)); 
		try 
		{ 
			VFSVRCertStatusManagerParameters.version = Integer.parseInt(keyValue); 
		}
		catch (Exception e) 
		{
			e.printStackTrace(); 
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(43, 1, 37)+keyValue);
		}

		// Unlike version and port, host has no catch, and the value is trimmed before it is
		// stored.
		VFSVRCertStatusManagerParameters.host		= properties.getProperty(decodeString(7, seed & 0x3dc, 37), 
					decodeString(seed & 0x1c, 183, 0)).trim();

		keyValue = properties.getProperty(decodeString(9, 191, 37), decodeString(3, 207, 3));
		try 
		{ 
			// As with version, a bad number leaves the static port unchanged, including whatever
			// an earlier instance loaded.
			VFSVRCertStatusManagerParameters.port = Integer.parseInt(keyValue); 
		}
		catch (Exception e) 
		{
			e.printStackTrace(); 
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(seed & 0x3c, 79, 37)+keyValue);
		}
		
		// The same label is passed to removeHost and then addHost, so each load first drops
		// whatever was registered under it and then registers the current host and port.
		SocketManager.removeHost(decodeString(11, 210, 37));
		SocketManager.addHost(
			VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, decodeString(11, 210, 37));
	}
	
	/**
	 * No check is made, so this engine always reports itself usable.
	 */
	protected boolean engineIsUsable()
	{
		return true;
	}

	/**
	 * Checks the certificate held in the inherited cert field, using the inherited clientInfo and
	 * req_URI.
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException
	{
		try
		{
			String status = VFSVRClient.verify( this.clientInfo, this.req_URI, 
					VFSVRCertStatusManagerParameters.host,
					VFSVRCertStatusManagerParameters.port,
					this.cert);

			// No status counts as not valid, with a message set; inefficacy is left as it was.
			if(status == null)
			{
				errorMessage = decodeString(seed & 0x37, 44, 30);
				return false;
			}
			else if(status.equals(decodeString(1, 0, 0)))
			{
				// Only this status returns true, and it clears any earlier error message.
				errorMessage = null;
				return true;
			}
			else if(status.equals(decodeString(1, 78, 2)))
			{
				// This status and the next both return false with no message; inefficacy is the
				// only way a caller can tell them apart.
				inefficacy = false;
				errorMessage = null;
				return false;
			}
			else if(status.equals(decodeString(1, 119, 3)))
			{
				inefficacy = true;
				errorMessage = null;
				return false;
			}

			// Any status text not matched above also returns false, but with a message.
			errorMessage = decodeString(seed & 0x3c, 221, 30);
			return false;
		}
		catch (Exception e)
		{
			// Unlike a false result, any exception (including a network failure) becomes
			// UndeterminedCertStatusException, after errorMessage is set from it.
			errorMessage = e.toString();
			throw new UndeterminedCertStatusException(e);
		}
	} 
	
	/**
	 * 인증서 Status 확인과정<br>
	 * <br>
	 * 주).<br>
	 * IsValid 체크 결과를 inefficacy 변수에 넣는다.<br>
	 * 
	 * @param x509Cert 확인할 인증서
	 * @return 인증서 Status 확인 결과 True:Good, False:Revocate or Unknown
	 * @throws UndeterminedCertStatusException
	 */
	protected boolean engineIsValid(X509Certificate x509Cert) throws UndeterminedCertStatusException
	{
		// Applies the same status mapping as the no-argument version, to a certificate given by
		// the caller; a change to either mapping must be made in both.
		try
		{
			String status = VFSVRClient.verify( this.clientInfo, this.req_URI, 
					VFSVRCertStatusManagerParameters.host,
					VFSVRCertStatusManagerParameters.port,
					x509Cert);
			
			if(status == null)
			{
				errorMessage = decodeString(seed & 0x37, 44, 30);
				return false;
			}
			else if(status.equals(decodeString(1, 0, 0)))
			{
				errorMessage = null;
				return true;
			}
			else if(status.equals(decodeString(1, 78, 2)))
			{
				inefficacy = false;
				errorMessage = null;
				return false;
			}
			else if(status.equals(decodeString(1, 119, 3)))
			{
				inefficacy = true;
				errorMessage = null;
				return false;
			}

			errorMessage = decodeString(seed & 0x3c, 221, 30);
			return false;
		}
		catch (Exception e)
		{
			errorMessage = e.toString();
			throw new UndeterminedCertStatusException(e);
		}
	} 

}
