/*
 * Builds the PKI material the tests need with BouncyCastle and the JCA: RSA key pairs, X.509
 * certificates, CRLs and delta CRLs, and password-encrypted PKCS#8 keys. A Cert is filled in field
 * by field, and its fields decide which extensions issue() adds before signing with SHA256withRSA
 * under the issuer's private key. root and user are shortcuts over Cert, and UserCerts chains a CA
 * to a user certificate that can carry an identity otherName. stoppedAtHiddenProvider lets a test
 * recognise a failure caused by an unknown JCA provider name.
 */
package com.lordara;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test helper: keys, certificates, CRLs and encrypted keys issued with BouncyCastle. */
public class TestPki {
	/**
	 * The long literal keeps the arithmetic in long. 86,400,000 fits in an int, but 30 * DAY =
	 * 2,592,000,000 in Cert would overflow an int.
	 */
	public static final long DAY = 24L * 3600 * 1000;

	public static KeyPair keyPair() throws Exception {
		// Default key size of 1024 bits; UserCerts asks for 2048 instead.
		return keyPair(1024);
	}

	public static KeyPair keyPair(int bits) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(bits);
		return g.generateKeyPair();
	}

	/** A certificate to issue; fill the fields and call issue(). */
	public static class Cert {
		public String subject;
		public PublicKey key;
		public String issuer;
		public PrivateKey issuerKey;
		public PublicKey issuerPublicKey;
		/**
		 * Serial from the low 24 bits of nanoTime, so it is non-negative and at most 16,777,215.
		 * Two certificates made close together are not guaranteed distinct serials.
		 */
		public BigInteger serial = BigInteger.valueOf(System.nanoTime() & 0xffffff);
		/**
		 * The validity runs from one day ago to thirty days ahead, measured when the Cert is
		 * constructed, not when issue() runs.
		 */
		public Date notBefore = new Date(System.currentTimeMillis() - DAY);
		public Date notAfter = new Date(System.currentTimeMillis() + 30 * DAY);
		public boolean ca;
		/** Key usage bits of an end-entity certificate (0: no extension); a CA gets keyCertSign and cRLSign. */
		public int keyUsage;
		public String crlUri;
		public String ocspUri;
		public String caIssuersUri;
		public String[] policies;
		public String permittedDn;
		/** An otherName subject alternative name. */
		public OtherName altName;
		/** Subject alternative names of other forms. */
		public GeneralName[] altNames;

		/**
		 * Subject and issuer are X.500 name strings, parsed only in issue(). The issuer pair
		 * supplies both the signing key and the public key for the authority key identifier.
		 */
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
			// Subject and authority key identifiers and a critical basic constraints extension are
			// added to every certificate; ca true marks it as a CA.
			b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(key));
			b.addExtension(Extension.authorityKeyIdentifier, false, u.createAuthorityKeyIdentifier(issuerPublicKey));
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
			// A CA always gets keyCertSign and cRLSign, and its keyUsage field is ignored. An end
			// entity gets a critical key usage only when keyUsage is nonzero.
			if (ca)
				b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
			else if (keyUsage != 0)
				b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
			if (crlUri != null) {
				DistributionPointName dpn = new DistributionPointName(new GeneralNames(
						new GeneralName(GeneralName.uniformResourceIdentifier, crlUri)));
				b.addExtension(Extension.cRLDistributionPoints, false,
						new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(dpn, null, null) }));
			}
			// The OCSP and CA issuer URLs share one authority information access extension, OCSP
			// first. It is added only if at least one URL is set.
			List<AccessDescription> access = new ArrayList<AccessDescription>();
			if (ocspUri != null)
				access.add(new AccessDescription(AccessDescription.id_ad_ocsp,
						new GeneralName(GeneralName.uniformResourceIdentifier, ocspUri)));
			if (caIssuersUri != null)
				access.add(new AccessDescription(AccessDescription.id_ad_caIssuers,
						new GeneralName(GeneralName.uniformResourceIdentifier, caIssuersUri)));
			if (!access.isEmpty())
				b.addExtension(Extension.authorityInfoAccess, false,
						new AuthorityInformationAccess(access.toArray(new AccessDescription[0])));
			if (policies != null) {
				PolicyInformation[] p = new PolicyInformation[policies.length];
				for (int i = 0; i < p.length; i++)
					p[i] = new PolicyInformation(new ASN1ObjectIdentifier(policies[i]));
				b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(p));
			}
			// The name constraint permits only the subtree under permittedDn and excludes nothing.
			if (permittedDn != null)
				b.addExtension(Extension.nameConstraints, true, new NameConstraints(new GeneralSubtree[] {
						new GeneralSubtree(new GeneralName(new X500Name(permittedDn))) }, null));
			// altName and altNames each add a subject alternative name extension of their own.
			if (altName != null)
				b.addExtension(Extension.subjectAlternativeName, false,
						new GeneralNames(new GeneralName(GeneralName.otherName, altName)));
			if (altNames != null)
				b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(altNames));
			return new JcaX509CertificateConverter().getCertificate(
					b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
		}
	}

	/** A self-signed CA certificate. */
	public static X509Certificate root(String dn, KeyPair keys) throws Exception {
		// Self-signed: subject and issuer are the same name and the pair signs its own public key,
		// so the authority and subject key identifiers match.
		Cert c = new Cert(dn, keys.getPublic(), dn, keys);
		c.ca = true;
		return c.issue();
	}

	/** A user certificate "C=KR,O=Test,CN=User serial" with a key of its own, to be completed and issued. */
	public static Cert user(String issuer, KeyPair issuerKeys, BigInteger serial) throws Exception {
		// The serial appears both in the CN and as the certificate serial. The subject pair is new
		// and its private half is dropped, so the certificate can be checked, but nothing can be
		// signed with its key.
		Cert c = new Cert("C=KR,O=Test,CN=User " + serial, keyPair().getPublic(), issuer, issuerKeys);
		c.serial = serial;
		return c;
	}

	/**
	 * A CRL of the issuer revoking the serials given with their reason codes (null: no reason).
	 */
	public static X509CRL crl(String issuer, KeyPair issuerKeys, int number, Map<BigInteger, Integer> revoked) throws Exception {
		// A full CRL, with no delta indicator.
		return crl(issuer, issuerKeys, number, null, revoked);
	}

	/** As above; a delta CRL when baseNumber is not null. */
	public static X509CRL crl(String issuer, KeyPair issuerKeys, int number, Integer baseNumber, Map<BigInteger, Integer> revoked) throws Exception {
		Date now = new Date();
		// thisUpdate is an hour ago and nextUpdate a day ahead, so the CRL is current when a test
		// reads it. Each entry is dated two hours ago, before thisUpdate.
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name(issuer), new Date(now.getTime() - 3600000));
		b.setNextUpdate(new Date(now.getTime() + DAY));
		b.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(number)));
		// For a delta CRL, the critical delta indicator carries baseNumber, the number of the base
		// CRL it updates.
		if (baseNumber != null)
			b.addExtension(Extension.deltaCRLIndicator, true, new CRLNumber(BigInteger.valueOf(baseNumber.intValue())));
		b.addExtension(Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuerKeys.getPublic()));
		for (Map.Entry<BigInteger, Integer> e : revoked.entrySet()) {
			// A null reason adds the entry without a reason code. Otherwise the integer is the CRL
			// reason code, for example 1 for keyCompromise.
			if (e.getValue() == null)
				b.addCRLEntry(e.getKey(), new Date(now.getTime() - 7200000), null);
			else
				b.addCRLEntry(e.getKey(), new Date(now.getTime() - 7200000), e.getValue().intValue());
		}
		X509CRLHolder h = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate()));
		return new JcaX509CRLConverter().getCRL(h);
	}

	/** Encrypted PKCS#8 DER made by BouncyCastle (PBES2: PBKDF2 and AES-128-CBC). */
	public static byte[] pkcs8(PrivateKey key, String password) throws Exception {
		// The password feeds PBKDF2 key derivation and AES-128-CBC encryption. getContent returns
		// the DER of the encrypted key info, not PEM text.
		OutputEncryptor enc = new JceOpenSSLPKCS8EncryptorBuilder(JcaPKCS8Generator.AES_128_CBC)
				.setPassword(password.toCharArray()).build();
		return new JcaPKCS8Generator(key, enc).generate().getContent();
	}

	/**
	 * True when t, a cause of it, or the text of a wrapped cause is a NoSuchProviderException: the
	 * code asked the JCA for a provider whose name it keeps hidden (the job stops there).
	 */
	public static boolean stoppedAtHiddenProvider(Throwable t) {
		// Walks the cause chain to its root. The message test catches a provider failure that was
		// rewrapped with only its text, which starts with the exception class name. A null message
		// becomes "null" and never matches.
		for (; t != null; t = t.getCause()) {
			if (t instanceof java.security.NoSuchProviderException
					|| String.valueOf(t.getMessage()).startsWith("java.security.NoSuchProviderException")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A CA and a user certificate (2048-bit keys) with the fields the core code reads: key usage,
	 * policy, CRL, OCSP and CA issuer URLs, and the virtual ID when idNumber is given.
	 */
	public static class UserCerts {
		/**
		 * Loopback URLs on the default port, written into the user certificate.
		 */
		public static final String CRL_URL = "http://127.0.0.1/ca.crl";
		public static final String CA_ISSUERS_URL = "http://127.0.0.1/ca.der";
		public static final String OCSP_URL = "http://127.0.0.1/ocsp";
		public static final String POLICY = "1.2.410.9.2";
		/** The tests' own OIDs for the identity data and the VID type (the code keeps the ones it compares hidden). */
		public static final String IDENTIFY_DATA = "1.3.6.1.4.1.99999.7.2";
		public static final String VID_TYPE = "1.3.6.1.4.1.99999.7.2.1";
		static final String CA_DN = "CN=Test CA,O=Lordara Test,C=KR";

		public final KeyPair caKeys;
		public final KeyPair userKeys;
		public final X509Certificate ca;
		public final X509Certificate user;

		/**
		 * Both key pairs are new for each instance. The user certificate is issued under CA_DN and
		 * signed by caKeys, so it chains to ca. Without idNumber no subject alternative name is
		 * added, and vidRandom goes unused.
		 */
		public UserCerts(String idNumber, byte[] vidRandom) throws Exception {
			caKeys = keyPair(2048);
			userKeys = keyPair(2048);
			ca = root(CA_DN, caKeys);
			Cert c = new Cert("CN=Hong Gildong,OU=Users,O=Lordara Test,C=KR", userKeys.getPublic(), CA_DN, caKeys);
			// Digital signature and non-repudiation usages, one policy and all three URLs: the
			// fields the core code reads from a user certificate.
			c.keyUsage = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
			c.policies = new String[] { POLICY };
			c.crlUri = CRL_URL;
			c.ocspUri = OCSP_URL;
			c.caIssuersUri = CA_ISSUERS_URL;
			if (idNumber != null)
				c.altName = new OtherName(new ASN1ObjectIdentifier(IDENTIFY_DATA), identifyData(idNumber, vidRandom));
			user = c.issue();
		}

		/** IdentifyData { realName, UserInfo { VID { [0] SHA-256, [1] H(H(HashContent)) }, id-VID } }. */
		static DERSequence identifyData(String idNumber, byte[] random) throws Exception {
			ASN1EncodableVector hashContent = new ASN1EncodableVector();
			hashContent.add(new DERPrintableString(idNumber));
			hashContent.add(new DERBitString(random));
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			// HashContent is SEQUENCE { PrintableString idNumber, BIT STRING random }. Its DER is
			// hashed with SHA-256 and the 32-byte digest is hashed again. Reusing one
			// MessageDigest works because digest() resets it.
			byte[] twice = sha.digest(sha.digest(new DERSequence(hashContent).getEncoded()));

			ASN1EncodableVector vid = new ASN1EncodableVector();
			// Both VID fields are explicitly tagged: [0] wraps the SHA-256 algorithm identifier
			// and [1] the double hash.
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
	}
}
