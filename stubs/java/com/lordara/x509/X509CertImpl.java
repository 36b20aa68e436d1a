/*
 * Replacement for the maker's com.lordara.x509.X509CertImpl (library not available here).
 * An X.509 certificate read from DER: parsing and signature checks are handed to BouncyCastle,
 * the subject and issuer are returned as com.lordara.asn1.useful.Name objects.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.SubjectAltName;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class X509CertImpl extends X509Certificate {

	/** Parsing is done by this provider object, so the lookup never comes back to this library. */
	static final Provider BC = new BouncyCastleProvider();

	private X509Certificate cert;
	private Name subject;
	private Name issuer;

	// values given through the setters; null means "as in the certificate"
	private BigInteger serialNumber;
	private Date notBefore;
	private Date notAfter;

	/** An empty certificate, filled by decode. */
	public X509CertImpl() {
	}

	public X509CertImpl(byte[] der) throws CertificateException {
		init(der);
	}

	private void init(byte[] der) throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509", BC);
		cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
		try {
			subject = toName(cert.getSubjectX500Principal());
			issuer = toName(cert.getIssuerX500Principal());
		} catch (ASN1Exception e) {
			throw new CertificateParsingException(e.toString());
		}
	}

	static Name toName(X500Principal p) throws ASN1Exception {
		Name n = new Name();
		n.decode(new DERDecoder(p.getEncoded()));
		return n;
	}

	/** Reads one Certificate (its whole DER element). */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		byte[] der = dec.decodeAnyAsByteArray();
		try {
			init(der);
		} catch (CertificateException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	/** Writes the certificate's DER as it was read. */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		try {
			enc.encodeAny(getEncoded());
		} catch (CertificateEncodingException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public void setIssuerDN(String dn) {
		issuer = new Name(dn);
	}

	public void setSubjectDN(String dn) {
		subject = new Name(dn);
	}

	public void setNotBefore(Date date) {
		notBefore = date;
	}

	public void setNotAfter(Date date) {
		notAfter = date;
	}

	public void setSerialNumber(BigInteger serial) {
		serialNumber = serial;
	}

	/** Same as getExtensionValue(String) for the dotted form of the OID. */
	public byte[] getExtensionValue(ASN1OID oid) {
		return getExtensionValue(oid.get());
	}

	/** The subject alternative name extension, or null when the certificate has none. */
	public SubjectAltName getSubjectAltName() throws ASN1Exception {
		byte[] v = getExtensionValue(org.bouncycastle.asn1.x509.Extension.subjectAlternativeName.getId());
		return v == null ? null : new SubjectAltName(v);
	}

	/** True when the certificate is self-issued: subject and issuer name are the same. */
	public boolean isSelfSigned() {
		return cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
	}

	public Principal getSubjectDN() {
		return subject;
	}

	public Principal getIssuerDN() {
		return issuer;
	}

	public X500Principal getSubjectX500Principal() {
		return cert.getSubjectX500Principal();
	}

	public X500Principal getIssuerX500Principal() {
		return cert.getIssuerX500Principal();
	}

	public BigInteger getSerialNumber() {
		return serialNumber != null ? serialNumber : cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return notBefore != null ? notBefore : cert.getNotBefore();
	}

	public Date getNotAfter() {
		return notAfter != null ? notAfter : cert.getNotAfter();
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		checkValidity(new Date());
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		if (date.before(getNotBefore())) {
			throw new CertificateNotYetValidException(getNotBefore().toString());
		}
		if (date.after(getNotAfter())) {
			throw new CertificateExpiredException(getNotAfter().toString());
		}
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	/** The JCA name, e.g. SHA256withRSA. */
	public String getSigAlgName() {
		return cert.getSigAlgName().replace("WITH", "with");
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public List<String> getExtendedKeyUsage() throws CertificateParsingException {
		return cert.getExtendedKeyUsage();
	}

	public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
		return cert.getSubjectAlternativeNames();
	}

	public Collection<List<?>> getIssuerAlternativeNames() throws CertificateParsingException {
		return cert.getIssuerAlternativeNames();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public void verify(PublicKey key, Provider sigProvider) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public String toString() {
		return cert.toString();
	}
}
