package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * VFSVR Manager Parameters<br>
 * <br>
 * VFSVR 클라이언트의 생성을 위한 파라메터를 설정하기 위한 클래스이다.<br>
 * 프로퍼티 파일을 지정하는 경우는 VFSVRCertStatusManagerParameters(String propertiesPath)로 호출한다.
 * CertStatusManagerParameters를 구현하며 VFSVRCertStatusManager를
 * 생성 시 파라메터로 전달된다.<br>
 */
public class VFSVRCertStatusManagerParameters implements CertStatusManagerParameters
{

	/**
	 * Read only by the static initializer to build the default host.
	 */
	private static final byte[] encodedData = { 51, 117, -14, 82, 3, 7, -7, 4, 0, 4, 0, 5}; 

	/**
	 * Kept when the version property does not parse.
	 */
	public static int version = 2;

	/**
	 * Static: shared by every parameters object and every manager. The initializer sets defaults
	 * that loadConfiguration overwrites.
	 */
	public static String 	host;

	public static int 	port;

	/** 프로퍼티 경로 */
	public String propertiesPath = null;
	static {
		byte[] data = encodedData;

		int decodeCount = data[8];

		int index = decodeCount - 1 + 4;

		int decodeBufferSize = 9 - 3 * decodeCount;

		int decodeMask = 49 - 4 * decodeCount;

		byte [] decodeBuffer = new byte [decodeBufferSize];

		int temp = decodeMask;

		int i;

		if(data == null)
		{
			temp = index + decodeBufferSize - 2;
			i = 0;
		}
		else
		{
			i = 0;
		}

		while(true)
		{
			index++;
			decodeBuffer [i] = (byte) temp;

			if(++i == decodeBufferSize)
			{
				host = new String (decodeBuffer, 0);
				// Default port, used until a configuration is loaded.
				port = 4200;
				break;
			}

			temp = temp + data[index] - 2;
		}
	}

	/**
	 * 생성자<br>
	 * <br>
	 * 프라퍼티파일의 경로를 지정한다.
	 * 
	 *  @param file 프라퍼티파일의 경로
	 */
	public VFSVRCertStatusManagerParameters(String file)
	{
		super();
		// Not checked here; it is opened only when a manager loads its configuration without
		// caller properties.
		this.propertiesPath = file;
	}
}
