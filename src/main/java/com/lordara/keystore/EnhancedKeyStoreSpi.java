/*
 * Abstract contract for a keystore that holds certificates, private keys and secret keys, each
 * reachable by alias and, for most kinds, by subject key identifier or issuer-and-serial. It holds
 * no state or logic of its own. Implementations supply storage, password-based integrity through
 * mac and verify, and reading and writing the whole store with the project's ASN.1 coder.
 */
package com.lordara.keystore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.cryptox.SecretKey;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;


public abstract class EnhancedKeyStoreSpi {
	public abstract String getType();

	public abstract int getCertificateSize();

	public abstract int getSecretKeySize();

	public abstract int getPrivateKeySize();

	public abstract int getSize();

	/**
	 * Add methods report failure through their boolean result; only the two that take a password
	 * and algorithm ID declare EnhancedKeyStoreException.
	 */
	public abstract boolean add(SecretKey key, byte[] id, AlgorithmID cid,
			char[] password, String alias) throws EnhancedKeyStoreException;

	public abstract boolean add(PrivateKey key, Certificate[] certificateChain,
			AlgorithmID cid, char[] password, String alias)
			throws EnhancedKeyStoreException;

	/**
	 * The key arrives already encrypted, so this overload takes no password or algorithm ID.
	 */
	public abstract boolean add(EncryptedPrivateKeyInfo key,
			Certificate[] certificateChain, String alias);

	public abstract boolean add(Certificate certificate, String alias);

	/**
	 * Stores a certificate given as raw bytes together with an identifier and an algorithm ID.
	 */
	public abstract boolean add(byte[] id, byte[] certificateBytes,
			AlgorithmID cid, String alias);

	/**
	 * Removes by alias; the removeCertificate, removePrivateKey and removeSecretKey methods below
	 * remove by key identifier or issuer-and-serial instead.
	 */
	public abstract boolean remove(String alias);

	/**
	 * Certificate lookups take one of three keys: subject key identifier bytes, an
	 * IssuerAndSerialNumber, or an alias.
	 */
	public abstract Certificate getCertificate(byte[] subjectKeyIdentifier);

	public abstract Certificate getCertificate(IssuerAndSerialNumber ias);

	public abstract Certificate getCertificate(String alias);

	/**
	 * Private and secret key getters require the password and may throw, whereas certificate and
	 * chain lookups take none.
	 */
	public abstract PrivateKey getPrivateKey(byte[] subjectKeyIdentifier,
			char[] password) throws EnhancedKeyStoreException;

	public abstract PrivateKey getPrivateKey(IssuerAndSerialNumber ias,
			char[] password) throws EnhancedKeyStoreException;

	public abstract PrivateKey getPrivateKey(String alias, char[] password)
			throws EnhancedKeyStoreException;

	public abstract SecretKey getSecretKey(byte[] subjectKeyIdentifier,
			char[] password) throws EnhancedKeyStoreException;

	public abstract SecretKey getSecretKey(String alias, char[] password)
			throws EnhancedKeyStoreException;

	public abstract Certificate[] getCertChain(byte[] subjectKeyIdentifier);

	public abstract Certificate[] getCertChain(IssuerAndSerialNumber ias);

	public abstract Certificate[] getCertChain(String alias);

	public abstract String getCertificateAlias(Certificate cert);

	public abstract Date getCreationDate(String alias);

	/**
	 * setMacAlgorithm selects the algorithm that mac and verify use with the caller's password.
	 */
	public abstract AlgorithmID getMacAlgorithm();

	public abstract void setMacAlgorithm(AlgorithmID algID);

	/**
	 * mac and verify both declare ASN1Exception as well as EnhancedKeyStoreException.
	 */
	public abstract void mac(char[] password) throws ASN1Exception,
			EnhancedKeyStoreException;

	public abstract boolean verify(char[] password) throws ASN1Exception,
			EnhancedKeyStoreException;

	public abstract boolean removeCertificate(byte[] subjectKeyIdentifier);

	public abstract boolean removeCertificate(IssuerAndSerialNumber ias);

	public abstract boolean removePrivateKey(byte[] subjectKeyIdentifier);

	public abstract boolean removePrivateKey(IssuerAndSerialNumber ias);

	public abstract boolean removeSecretKey(byte[] subjectKeyIdentifier);

	public abstract Date getCertificateCreationDate(
			byte[] subjectKeyIdentifier);

	public abstract Date getCertificateCreationDate(IssuerAndSerialNumber ias);

	public abstract Date getPrivateKeyCreationDate(
			byte[] subjectKeyIdentifier);

	public abstract Date getPrivateKeyCreationDate(IssuerAndSerialNumber ias);

	public abstract Date getSecretKeyCreationDate(
			byte[] subjectKeyIdentifier);

	public abstract boolean containsAlias(String alias);

	public abstract String[] getAliasList();

	/**
	 * The int type filters the aliases; its values are not defined in this contract.
	 */
	public abstract String[] getAliasList(int type);

	public abstract int getAliasType(String alias);

	/**
	 * Returned as Object, so callers must cast to the concrete type they expect.
	 */
	public abstract Object getImplimentation();

	/**
	 * decode and encode read and write the whole store through the project ASN.1 coder.
	 */
	public abstract void decode(ASN1Decoder decoder) throws ASN1Exception;

	public abstract void encode(ASN1Encoder encoder) throws ASN1Exception;
}
