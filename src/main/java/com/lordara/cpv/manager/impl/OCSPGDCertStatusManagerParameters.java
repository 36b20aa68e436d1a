package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * OCSPGD Manager Parameters<br>
 * <br>
 * OCSPGD 상태 서버 클라이언트의 생성을 위한 파라메터를 설정하기 위한 클래스이다.<br>
 * OCSPGDCertStatusManager가 프로퍼티 파일에서 읽은 설정을 static 필드에 둔다.
 */
public class OCSPGDCertStatusManagerParameters implements CertStatusManagerParameters
{
	/** 요청 버전 (3 또는 4) */
	public static int version;

	/** 서버 주소 */
	public static String ipAddr;

	/** 서버 포트 */
	public static int port;

	/** RA 코드 */
	public static String raCode;

	/** 정상 응답 후 두번째 요청 여부 */
	public static boolean dbQuery;

	public static String certRegURL;

	/** 이 서버가 맡는 발급자 이름 (일부) */
	public static String[] issuers;

	/** 프로퍼티 경로 */
	public String propertiesPath = null;

	/**
	 * 생성자<br>
	 * 
	 *  @param file 프라퍼티파일의 경로
	 */
	public OCSPGDCertStatusManagerParameters(String file)
	{
		super();
		this.propertiesPath = file;
	}
}
