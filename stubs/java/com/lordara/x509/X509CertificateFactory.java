/*
 * Replacement for the maker's com.lordara.x509.X509CertificateFactory (library not available
 * here). The CertificateFactory SPI for X.509: reads DER, PEM or bare Base64 and gives back this
 * library's X509CertImpl and X509CRLImpl objects.
 */
package com.lordara.x509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

public class X509CertificateFactory extends CertificateFactorySpi {

	public X509CertificateFactory() {
	}

	public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
		return new X509CertImpl(first(in));
	}

	public Collection<? extends Certificate> engineGenerateCertificates(InputStream in)
			throws CertificateException {
		List<Certificate> out = new ArrayList<Certificate>();
		CertificateFactory cf = CertificateFactory.getInstance("X.509", X509CertImpl.BC);
		for (byte[] item : items(in)) {
			for (Certificate c : cf.generateCertificates(new ByteArrayInputStream(item))) {
				out.add(new X509CertImpl(c.getEncoded()));
			}
		}
		return out;
	}

	public CRL engineGenerateCRL(InputStream in) throws CRLException {
		try {
			return new X509CRLImpl(first(in));
		} catch (CertificateException e) {
			throw new CRLException(e.getMessage());
		}
	}

	public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
		List<CRL> out = new ArrayList<CRL>();
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", X509CertImpl.BC);
			for (byte[] item : items(in)) {
				for (CRL c : cf.generateCRLs(new ByteArrayInputStream(item))) {
					out.add(new X509CRLImpl(((java.security.cert.X509CRL) c).getEncoded()));
				}
			}
		} catch (CertificateException e) {
			throw new CRLException(e.getMessage());
		}
		return out;
	}

	private static byte[] first(InputStream in) throws CertificateException {
		List<byte[]> l = items(in);
		if (l.isEmpty()) {
			throw new CertificateException("no data");
		}
		return l.get(0);
	}

	/**
	 * Splits the input into DER items: DER is passed on as it is, each PEM block and a bare
	 * Base64 text are decoded.
	 */
	private static List<byte[]> items(InputStream in) throws CertificateException {
		List<byte[]> out = new ArrayList<byte[]>();
		byte[] data;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bo.write(buf, 0, n);
			}
			data = bo.toByteArray();
		} catch (IOException e) {
			throw new CertificateException(e.toString());
		}
		int i = 0;
		while (i < data.length && Character.isWhitespace(data[i])) {
			i++;
		}
		if (i == data.length) {
			return out;
		}
		if (data[i] == 0x30) {
			out.add(data);
			return out;
		}
		String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
		try {
			int b = text.indexOf("-----BEGIN");
			if (b < 0) {
				out.add(Base64.getMimeDecoder().decode(text.trim()));
			}
			while (b >= 0) {
				int s = text.indexOf('\n', b);
				int e = text.indexOf("-----END", b);
				if (s < 0 || e < s) {
					throw new CertificateException("bad PEM block");
				}
				out.add(Base64.getMimeDecoder().decode(text.substring(s, e).trim()));
				b = text.indexOf("-----BEGIN", e + 8);
			}
		} catch (IllegalArgumentException e) {
			throw new CertificateException(e.toString());
		}
		return out;
	}
}
