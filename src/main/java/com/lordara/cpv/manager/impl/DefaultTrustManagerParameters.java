package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DefaultTrustManager의 파라메터: 신뢰하는 CA 인증서 목록.
 */
public class DefaultTrustManagerParameters implements TrustManagerParameters
{
	private List trustCertList = new ArrayList();

	public DefaultTrustManagerParameters()
	{
	}

	/**
	 * @param cert 신뢰하는 CA 인증서
	 */
	public void addTrustCert(X509Certificate cert)
	{
		trustCertList.add(cert);
	}

	/**
	 * @return 신뢰하는 인증서의 Iterator
	 */
	public Iterator elements()
	{
		return trustCertList.iterator();
	}

	public List getTrustCertList()
	{
		return trustCertList;
	}
}
