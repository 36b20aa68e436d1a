package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;

import java.net.URL;
import java.security.cert.X509CRL;

/**
 * Holds the distribution point location (and an optional CRL format) for the transporters.
 */
public abstract class AbstractCRLDataTransporter implements CRLDataTransporter {
	/** CRL 배포 지점 위치 (URL 또는 파일 경로) */
	protected String cdpUrl = null;

	/** CRL 형식, 지정된 경우에만 요청에 실린다 */
	protected String crlformat = null;

	/** delta CRL 여부 */
	protected boolean forDeltaCrl = false;

	protected AbstractCRLDataTransporter() {
	}

	protected AbstractCRLDataTransporter(String cdpUrl) {
		this.cdpUrl = cdpUrl;
	}

	protected AbstractCRLDataTransporter(String cdpUrl, String crlformat) {
		this.cdpUrl = cdpUrl;
		this.crlformat = crlformat;
	}

	protected AbstractCRLDataTransporter(URL cdpUrl) {
		this.cdpUrl = cdpUrl.toString();
	}

	protected AbstractCRLDataTransporter(URL cdpUrl, String crlformat) {
		this.cdpUrl = cdpUrl.toString();
		this.crlformat = crlformat;
	}

	public void setForDeltaCrl(boolean forDeltaCrl) {
		this.forDeltaCrl = forDeltaCrl;
	}

	public abstract X509CRL getCRL() throws TransportException;
}
