package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * OPPRA Manager Parameters<br>
 * <br>
 * OPPRA 상태 서버 클라이언트의 생성을 위한 파라메터를 설정하기 위한 클래스이다.<br>
 * OPPRACertStatusManager가 프로퍼티 파일에서 읽은 서버별 설정을 static 배열에 둔다.
 */
public class OPPRACertStatusManagerParameters implements CertStatusManagerParameters
{
	/** RA 코드 */
	public static String raCode;

	/** 서버별 요청 버전 (4 또는 5) */
	public static int[] versions;

	/** 서버별 주소 */
	public static String[] ipAddrs;

	/** 서버별 포트 */
	public static int[] ports;

	/** 서버별 발급자 이름 (일부) */
	public static String[] issuers;

	/** 서버별 주체 이름 (일부, 빈 문자열이면 모두) */
	public static String[] subjects;

	/** 서버별 advanced 설정 */
	public static String[] advanced;

	/** 프로퍼티 경로 */
	public String propertiesPath = null;

	/**
	 * 생성자<br>
	 * 
	 *  @param file 프라퍼티파일의 경로
	 */
	public OPPRACertStatusManagerParameters(String file)
	{
		super();
		this.propertiesPath = file;
	}
}
