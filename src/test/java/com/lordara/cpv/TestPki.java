package com.lordara.cpv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test helper: certificates and CRLs issued with BouncyCastle. */
public class TestPki {
	public static final long DAY = 24L * 3600 * 1000;

	public static KeyPair keyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/** A certificate to issue; fill the fields and call issue(). */
	public static class Cert {
		public String subject;
		public PublicKey key;
		public String issuer;
		public PrivateKey issuerKey;
		public PublicKey issuerPublicKey;
		public BigInteger serial = BigInteger.valueOf(System.nanoTime() & 0xffffff);
		public Date notBefore = new Date(System.currentTimeMillis() - DAY);
		public Date notAfter = new Date(System.currentTimeMillis() + 30 * DAY);
		public boolean ca;
		public String crlUri;
		public String ocspUri;
		public String[] policies;
		public String permittedDn;

		public Cert(String subject, PublicKey key, String issuer, KeyPair issuerKeys) {
			this.subject = subject;
			this.key = key;
			this.issuer = issuer;
			this.issuerKey = issuerKeys.getPrivate();
			this.issuerPublicKey = issuerKeys.getPublic();
		}

		public X509Certificate issue() throws Exception {
			JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
			X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), serial, notBefore, notAfter,
					new X500Name(subject), key);
			b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(key));
			b.addExtension(Extension.authorityKeyIdentifier, false, u.createAuthorityKeyIdentifier(issuerPublicKey));
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
			if (ca)
				b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
			if (crlUri != null) {
				DistributionPointName dpn = new DistributionPointName(new GeneralNames(
						new GeneralName(GeneralName.uniformResourceIdentifier, crlUri)));
				b.addExtension(Extension.cRLDistributionPoints, false,
						new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(dpn, null, null) }));
			}
			if (ocspUri != null)
				b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription(
						AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUri))));
			if (policies != null) {
				PolicyInformation[] p = new PolicyInformation[policies.length];
				for (int i = 0; i < p.length; i++)
					p[i] = new PolicyInformation(new ASN1ObjectIdentifier(policies[i]));
				b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(p));
			}
			if (permittedDn != null)
				b.addExtension(Extension.nameConstraints, true, new NameConstraints(new GeneralSubtree[] {
						new GeneralSubtree(new GeneralName(new X500Name(permittedDn))) }, null));
			return new JcaX509CertificateConverter().getCertificate(
					b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
		}
	}

	/** A self-signed CA certificate. */
	public static X509Certificate root(String dn, KeyPair keys) throws Exception {
		Cert c = new Cert(dn, keys.getPublic(), dn, keys);
		c.ca = true;
		return c.issue();
	}

	/**
	 * A CRL of the issuer revoking the serials given with their reason codes (null: no reason).
	 */
	public static X509CRL crl(String issuer, KeyPair issuerKeys, int number, Map<BigInteger, Integer> revoked) throws Exception {
		return crl(issuer, issuerKeys, number, null, revoked);
	}

	/** As above; a delta CRL when baseNumber is not null. */
	public static X509CRL crl(String issuer, KeyPair issuerKeys, int number, Integer baseNumber, Map<BigInteger, Integer> revoked) throws Exception {
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name(issuer), new Date(now.getTime() - 3600000));
		b.setNextUpdate(new Date(now.getTime() + DAY));
		b.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(number)));
		if (baseNumber != null)
			b.addExtension(Extension.deltaCRLIndicator, true, new CRLNumber(BigInteger.valueOf(baseNumber.intValue())));
		b.addExtension(Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuerKeys.getPublic()));
		for (Map.Entry<BigInteger, Integer> e : revoked.entrySet()) {
			if (e.getValue() == null)
				b.addCRLEntry(e.getKey(), new Date(now.getTime() - 7200000), null);
			else
				b.addCRLEntry(e.getKey(), new Date(now.getTime() - 7200000), e.getValue().intValue());
		}
		X509CRLHolder h = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate()));
		return new JcaX509CRLConverter().getCRL(h);
	}

	public static File write(File dir, String name, byte[] data) throws IOException {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return f;
	}
}
