package com.lordara.core.x509;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Certificates issued by the tests with BouncyCastle: a CA and a user certificate. */
public class TestCerts {
	public static final String CRL_URL = "http://127.0.0.1/ca.crl";
	public static final String CA_ISSUERS_URL = "http://127.0.0.1/ca.der";
	public static final String OCSP_URL = "http://127.0.0.1/ocsp";
	public static final String POLICY = "1.2.410.200004.5.2.1.2";
	/** KCAC.TS.SIVID: id-kisa-identifyData and id-VID. */
	public static final String IDENTIFY_DATA = "1.2.410.200004.10.1.1";
	public static final String VID_TYPE = "1.2.410.200004.10.1.1.1";

	public final KeyPair caKeys;
	public final KeyPair userKeys;
	public final X509Certificate ca;
	public final X509Certificate user;

	public TestCerts(String idNumber, byte[] vidRandom) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		caKeys = kpg.generateKeyPair();
		userKeys = kpg.generateKeyPair();
		JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		Date from = new Date(System.currentTimeMillis() - 3600000L);
		Date to = new Date(System.currentTimeMillis() + 86400000L * 365);

		X500Name caName = new X500Name("CN=Test CA,O=Lordara Test,C=KR");
		X509v3CertificateBuilder cab = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, from, to, caName,
				caKeys.getPublic());
		cab.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		cab.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(caKeys.getPublic()));
		ca = sign(cab, caKeys);

		X509v3CertificateBuilder ub = new JcaX509v3CertificateBuilder(caName, new BigInteger("1234567"), from, to,
				new X500Name("CN=Hong Gildong,OU=Users,O=Lordara Test,C=KR"), userKeys.getPublic());
		ub.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(userKeys.getPublic()));
		ub.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(ca));
		ub.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		ub.addExtension(Extension.certificatePolicies, false,
				new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))));
		ub.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
				new DistributionPoint(new DistributionPointName(new GeneralNames(
						new GeneralName(GeneralName.uniformResourceIdentifier, CRL_URL))), null, null) }));
		ub.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[] {
				new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, OCSP_URL)),
				new AccessDescription(AccessDescription.id_ad_caIssuers,
						new GeneralName(GeneralName.uniformResourceIdentifier, CA_ISSUERS_URL)) }));
		if (idNumber != null) {
			ub.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(
					GeneralName.otherName, new OtherName(new ASN1ObjectIdentifier(IDENTIFY_DATA),
							identifyData(idNumber, vidRandom)))));
		}
		user = sign(ub, caKeys);
	}

	/** IdentifyData { realName, UserInfo { VID { [0] SHA-256, [1] H(H(HashContent)) }, id-VID } }. */
	static DERSequence identifyData(String idNumber, byte[] random) throws Exception {
		ASN1EncodableVector hashContent = new ASN1EncodableVector();
		hashContent.add(new DERPrintableString(idNumber));
		hashContent.add(new DERBitString(random));
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] twice = sha.digest(sha.digest(new DERSequence(hashContent).getEncoded()));

		ASN1EncodableVector vid = new ASN1EncodableVector();
		vid.add(new DERTaggedObject(true, 0, new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)));
		vid.add(new DERTaggedObject(true, 1, new DEROctetString(twice)));
		ASN1EncodableVector userInfo = new ASN1EncodableVector();
		userInfo.add(new DERSequence(vid));
		userInfo.add(new ASN1ObjectIdentifier(VID_TYPE));
		ASN1EncodableVector data = new ASN1EncodableVector();
		data.add(new DERUTF8String("Hong Gildong"));
		data.add(new DERSequence(userInfo));
		return new DERSequence(data);
	}

	/** Encrypted PKCS#8 DER made by BouncyCastle (PBES2: PBKDF2 and AES-128-CBC). */
	public static byte[] pkcs8(java.security.PrivateKey key, String password) throws Exception {
		org.bouncycastle.operator.OutputEncryptor enc = new org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder(
				org.bouncycastle.openssl.jcajce.JcaPKCS8Generator.AES_128_CBC).setPassword(password.toCharArray()).build();
		return new org.bouncycastle.openssl.jcajce.JcaPKCS8Generator(key, enc).generate().getContent();
	}

	/**
	 * True when t, a cause of it, or the text of a wrapped cause is a NoSuchProviderException: the
	 * code asked the JCA for a provider whose name it keeps hidden (the job stops there).
	 */
	public static boolean stoppedAtHiddenProvider(Throwable t) {
		for (; t != null; t = t.getCause()) {
			if (t instanceof java.security.NoSuchProviderException
					|| String.valueOf(t.getMessage()).startsWith("java.security.NoSuchProviderException")) {
				return true;
			}
		}
		return false;
	}

	private static X509Certificate sign(X509v3CertificateBuilder b, KeyPair signer) throws Exception {
		return new JcaX509CertificateConverter()
				.getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
	}
}
