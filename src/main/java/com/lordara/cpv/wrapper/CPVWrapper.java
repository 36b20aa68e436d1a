package com.lordara.cpv.wrapper;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.CertPathValidator;
import com.lordara.cpv.builder.CertPathBuilder;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManager;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * CPVWrapper<br>
 * <br>
 * 설정(Properties)의 신뢰 인증서로 인증서 경로를 만들고 검증한다.<br>
 * 설정 키 (profile이 주어지면 "profile." 접두어가 붙는다):<br>
 * trust.certs - 신뢰하는 CA 인증서 파일(PEM 또는 DER) 경로, 쉼표로 구분. 중간 CA도 넣는다.<br>
 * check.status - true이면 CRL로 인증서 상태를 확인한다 (기본 false).<br>
 * crl.config - CRL 저장소 설정 파일 경로.<br>
 * ignore.undetermined - true이면 상태를 확인할 수 없는 인증서를 통과시킨다 (기본 false).<br>
 * initial.policies - 허용하는 인증서 정책 OID, 쉼표로 구분 (없으면 모든 정책).<br>
 * 명시적 정책(explicit policy)은 DefaultCertPathBuilderParameters의 기본값(요구)을 따른다.
 */
public class CPVWrapper
{
	private Properties config;
	private String prefix;

	/**
	 * @param configPath 설정 파일 경로
	 * @param profile 설정 키 접두어, null이면 없음
	 */
	public static CPVWrapper getInstance(String configPath, String profile) throws Exception
	{
		Properties config = new Properties();
		InputStream in = new FileInputStream(configPath);
		try
		{
			config.load(in);
		}
		finally
		{
			in.close();
		}
		return new CPVWrapper(config, profile);
	}

	/**
	 * @param config 설정
	 * @param profile 설정 키 접두어, null이면 없음
	 */
	public CPVWrapper(Properties config, String profile)
	{
		this.config = config;
		this.prefix = (profile == null || profile.length() == 0) ? "" : profile + ".";
	}

	private String get(String key)
	{
		String value = config.getProperty(prefix + key);
		return value == null ? null : value.trim();
	}

	private static String[] split(String value)
	{
		if(value == null)
			return new String[0];
		StringTokenizer token = new StringTokenizer(value, ",");
		String[] array = new String[token.countTokens()];
		for(int i = 0; i < array.length; i++)
			array[i] = token.nextToken().trim();
		return array;
	}

	/**
	 * 시간 서버의 시각으로 검증한다.
	 * 
	 * @param timeStampServer 시간 서버 "주소:포트", null이나 빈 문자열이면 로컬 시각
	 */
	public CertPathValidateResult validate(X509Certificate cert, String timeStampServer) throws Exception
	{
		if(timeStampServer != null && timeStampServer.trim().length() > 0)
		{
			String server = timeStampServer.trim();
			int colon = server.lastIndexOf(':');
			INISAFECore.INISAFECoreNTPInit(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
		}
		return validate(cert);
	}

	/**
	 * 인증서의 경로를 신뢰 인증서 목록에서 찾아 검증한다.
	 * 
	 * @return 검증 결과
	 * @throws Exception 경로가 유효하지 않을 때 (PathValidateException 등)
	 */
	public CertPathValidateResult validate(X509Certificate cert) throws Exception
	{
		DefaultTrustManagerParameters trustParams = new DefaultTrustManagerParameters();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		String[] paths = split(get("trust.certs"));
		for(int i = 0; i < paths.length; i++)
		{
			InputStream in = new FileInputStream(paths[i]);
			try
			{
				trustParams.addTrustCert((X509Certificate) cf.generateCertificate(in));
			}
			finally
			{
				in.close();
			}
		}
		TrustManager trustManager = new TrustManager(new DefaultTrustManager(trustParams));

		// 발급자를 따라 올라가 자신이 돌아오면(자체 서명 또는 발급자 없음) 멈춘다
		ArrayList chain = new ArrayList();
		X509Certificate current = cert;
		while(true)
		{
			chain.add(current);
			X509Certificate issuer = trustManager.findIssuerCert(current);
			if(issuer == null || Arrays.equals(issuer.getEncoded(), current.getEncoded())
				|| chain.size() > trustParams.getTrustCertList().size())
				break;
			current = issuer;
		}
		Collections.reverse(chain);

		DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
		params.setCertChainList(chain);
		params.setTrustManager(trustManager);
		params.setCheckCertStatus("true".equalsIgnoreCase(get("check.status")));
		params.setIgnoreUndeterminedCertStatus("true".equalsIgnoreCase(get("ignore.undetermined")));
		if(params.isCheckCertStatus())
		{
			if(get("crl.config") != null)
				CRLManager.setStoreManagerConfigPath(get("crl.config"));
			params.setCertStatusChecker(CertStatusManager.getInstance(null, new CRLCertStatusManagerParameters()));
		}
		// 정책이 지정되지 않으면 모든 정책 (RFC 5280의 any-policy)
		String[] policies = split(get("initial.policies"));
		if(policies.length == 0)
			params.addUserInitialPolicy(PolicyInfo.anyPolicy);
		for(int i = 0; i < policies.length; i++)
			params.addUserInitialPolicy(policies[i]);

		CertPathContext context = CertPathBuilder.getInstance(null).build(params);
		return CertPathValidator.validate(context);
	}
}
