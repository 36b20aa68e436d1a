package com.lordara.cpv.manager.impl;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** 
 * <p>Title: DefaultTrustManager </p>
 * <p>Description: Default TrustManager. TrustAnchor를 TrustManagerParameters로 전달받아
 * 이를 이용해 신뢰되는 인증서를 판별한다. </p>
 */

public class DefaultTrustManager extends TrustManagerSpi {

	/**
	 * Only decodeString reads this table. Each entry is the step between two output bytes, so
	 * changing one entry changes every byte after it in that string.
	 */
	private static final byte[] encodedStrings = {5, -5, 91, -90, 1, -10, 4, -7, -10, 8, -8, -5, 1, -10, 4, -7, -10, 8, -6, -6, -20, -20, 14, -15, 5, -18, 12, -16, -4, 80, -80, -11, -1, -4, 81, -69, -6, 66, -39, -36, -4, 2, -23, 6, -11, 29, -33, -6, -1, -4, 36, -23, -16, 10, -9, -1, -16, 31, -20, -20, 14, -15, 5, -18, 12, -16, -4, 66 };
	private static int offset = 3;
	private DefaultTrustManagerParameters trustParameters;
	
	
	/**
	 * 생성자 
	 * @param parameters TrustManagerParameters각 구현이 정의된 parameters 
	 * @throws InvalidAlgorithmParameterException DefaultTrustManager에서 사용할 수 없는 parameters 종류를 parameters로 부터 받았을때.
	 */
	public DefaultTrustManager( TrustManagerParameters parameters) throws InvalidAlgorithmParameterException {
		super(parameters);
		if( parameters instanceof DefaultTrustManagerParameters)  {
			trustParameters = (DefaultTrustManagerParameters) parameters;
		} else {
			// trustParameters is set only on the branch above, so every built instance holds
			// parameters of this exact type.
			throw new InvalidAlgorithmParameterException(decodeString(-encodedStrings[23], offset - 3, offset - 3));
		}
	}

	/**
	 * CRL을 서명한 인증서를 찾는다. 
	 * CRL의 AuthorityKeyIdentifier확장과 SubjectKeyIdentifier 비교하여 
	 * 발견하게 되면 해당 인증서를 반환한다.
	 * @param crl 서명자를 찾을 CRL
	 * @return CRL 서명자 인증서, 찾지 못하면 null
	 */
	@Override
	protected X509Certificate engineFindIssuerCert(X509CRL crl) {
		Name crlIssuer = new Name(crl.getIssuerDN().getName()); 
		X509Certificate result = null;
		// A key-identifier match returns at once. Name comparison is used only when the anchor or
		// the CRL lacks an identifier. A later name match overwrites an earlier one, so the last
		// matching anchor in iteration order wins.
		for( Iterator i = trustParameters.elements(); i.hasNext();) {
			X509Certificate issuer = (X509Certificate) i.next();
			byte[] subjectKeyBytes = issuer.getExtensionValue(decodeString(-encodedStrings[7], encodedStrings[4], encodedStrings[4]));
			byte[] authorityKeyBytes = crl.getExtensionValue(decodeString(encodedStrings[32], encodedStrings[4], encodedStrings[4]));
			
			if( (authorityKeyBytes != null) && (subjectKeyBytes != null) ) {
				// If either identifier fails to parse, this anchor is skipped and gets no name
				// comparison.
				try {
					SubjectKeyIdentifier subjectKey = new SubjectKeyIdentifier(subjectKeyBytes);
					AuthorityKeyIdentifier authorityKey = new AuthorityKeyIdentifier(authorityKeyBytes);
					
					if( Arrays.equals(subjectKey.getKID(), authorityKey.getKID()) ) {
						return issuer;
					}
				} catch( Exception e) {

				}
			} else {
				Name issuerName = new Name(issuer.getSubjectDN().getName());
				if( issuerName.equals(crlIssuer) ) result = issuer;
			}

		}

		// When neither identifiers nor names match, the caller gets null.
		if (result != null) return result;
		
		return null;
	}

	/**
	 * 인증서를 서명한 CA를 찾는다. 
	 * 입력으로 받은 인증서와 목록에 있는 신뢰되는 CA와 IssuerDN과 SubjectDN을 
	 * AuthorityKeyIdentifier확장과 SubjectKeyIdentifier을 비교하여 
	 * 발견하게 되면 해당 CA인증서를 반환한다.
	 * @param cert 발급자를 찾을 인증서
	 * @return 발급자 인증서, 찾지 못하면 입력 인증서
	 */
	@Override
	protected X509Certificate engineFindIssuerCert(X509Certificate cert) {
		Name certIssuer = new Name(cert.getIssuerDN().getName()); 
		X509Certificate result = null;
		// The matching order is the same as in the CRL overload. Only the not-found result
		// differs: here it is the input certificate, never null.
		for( Iterator i = trustParameters.elements(); i.hasNext();) {
			X509Certificate issuer = (X509Certificate) i.next();
			byte[] subjectKeyBytes = issuer.getExtensionValue(decodeString(-encodedStrings[7], encodedStrings[4], encodedStrings[4]));
			byte[] authorityKeyBytes = cert.getExtensionValue(decodeString(encodedStrings[32], encodedStrings[4], encodedStrings[4]));
			
			if( (authorityKeyBytes != null) && (subjectKeyBytes != null) ) {
				try {
					SubjectKeyIdentifier subjectKey = new SubjectKeyIdentifier(subjectKeyBytes);
					AuthorityKeyIdentifier authorityKey = new AuthorityKeyIdentifier(authorityKeyBytes);
					
					if( Arrays.equals(subjectKey.getKID(), authorityKey.getKID()) ) {
						return issuer;
					}
				} catch( Exception e) {

				}
			} else {
				Name issuerName = new Name(issuer.getSubjectDN().getName());
				if( issuerName.equals(certIssuer) ) result = issuer;
			}

		}

		// 못찾았으면 Self_Signed인 경우임 
		if (result != null) return result;
		
		return cert;
	}

	/** 
	 * DefaultTrustManagerParameters로 부터 신뢰되는 CA 인증서로 취급되는 인증서 리스트
	 * @see com.lordara.cpv.manager.TrustManagerSpi#engineGetTurstedCertificate()
	 */ 
	@Override
	protected List engineGetTurstedCertificate() {
		return trustParameters.getTrustCertList();
	}

	/**
	 * Output length is 49 - 40*j and the first byte is 80 - 30*k. Reading starts at table index i
	 * + 5. Each next byte is the previous byte minus the table entry minus 3, wrapped to a signed
	 * byte.
	 */
	private static String decodeString(int i, int j, int k) {
		j = 49 - j * 40;
		k = 80 - k * 30;
		i += 4;
		byte[] decoded = new byte[j];
		int pos = 0;
		byte value = (byte)k;
		if(encodedStrings == null)
		{
			byte length = (byte)j;
			pos = 0;
			value = (byte)(length - value - 3);
		}
		do
		{
			decoded[pos++] = value;
			if(pos == j)
				return new String(decoded, 0);
			i++;
			value = (byte)(value - encodedStrings[i] - 3);
		} while(true);
	}
}
