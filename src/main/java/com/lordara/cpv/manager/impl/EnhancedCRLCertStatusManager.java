package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.cpv.crl.CRLChecker;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CRLDistPoints;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

/**
 * <p>
 * Title: EnhancedCRLCertStatusManager
 * </p>
 * <p>
 * Description:
 * X509Certificate에 대해 CRL을 확인하여 폐지여부를 판별한다.
 * 이때 인증서에 CDP확장이 없다면 UndeterminedCertStatusException 예외가 발생하며
 * BasicConstraint 확장이 없거나 확장 getExtensionValue()로 조회할 때 예외가 발생할때도 
 * UndeterminedCertStatusException 예외가 발생한다 이들 상황에대한 처리는 CertStatusManagerParemeter#isIgnoreOldVersionCert()옵션에 따라 처리된다
 * ignoreOldVersionCert값이 true일경우 V1 or V2 버전 인증서일 경우 (사용자 정의 CRL을 사용하지 않을 때) 폐지되지 않은 정당한 인증서로 판단하며 폐지 상태{ isValid() return true }를 true로 반환
 * ignoreOldVersionCert값이 false일경우 V1 or V2 버전 인증서 여부에 상관없이 모든 인증서에 대해 폐지 확인을 한다.
 * </p>
 */
public class EnhancedCRLCertStatusManager extends
		CertStatusManagerSpi {

	/**
	 * Only decodeString reads this table. Each entry is the step between consecutive output bytes,
	 * so editing one entry alters the rest of that string.
	 */
	private static final byte[] encodedStrings = {
		41, 7, 115, -9, 12, -79, 68, 12, -1, -4, 2, -83, 78, -13, -1, 17, 
		-4, -1, -14, -2, -69, 67, 16, -4, -10, 4, -8, -72, 76, -13, 9, -3, 
		4, -8, -72, 78, -14, 7, -6, -3, 16, -85, 78, -10, -71, 34, 14, -7, 
		-10, 36, -4, -3, 7, -7, 12, -69, 33, 12, 1, -12, -4, 2, -7, -3, 18, 
		-16, -70, 82, 0, -20, 18, 0, -3, -84, 66, -3, 12, -1, 0, 4, -85, 65, 
		2, -70, 66, 4, -4, -3, 7, -7, -2, -55, -5, 6, -8, 3, 6, -12, 4, -3, 
		16, 16, -18, 11, -9, 14, -16, 12, 0, -84, 76, 7, -3, 0, -85, 65, 2, 
		-70, 34, 14, -7, -10, 33, 12, 1, -34, 32, -20, 18, 0, -3, -49, 36, 
		-4, -3, 7, -7, 12, -35, 16, 16, -18, 11, -9, 14, -16, 12, 0, -70, 
		33, 12, 1, -12, -4, 2, -7, -3, 18, -16, -70, 67, 10, -11, 13, -84, 
		77, 0, 4, -85, 71, -8, 20, -18, -70, 33, 30, 17, -11, -7, -33, 43, 
		-2, 4, 0, -3, -18, 7, 4, 5, -2, -84, 68, 18, -5, -16, 8, 4, -11, 5, 
		-2, -65, -7, 36, 19, 23, -24, 2, -70, 78, -4, -9, -69, 85, -18, 12, 
		0, -11, 5, -2, -79, 66, 1, 12, 1, -12, -4, 2, -7, -3, 18, -16, -56, 
		-6, -5, 6, -8, 3, 6, -12, 2, 7, 33, 12, 1, -12, -4, 2, -7, -3, 18, 
		-16, -70, 67, 10, -11, 13, -84, 77, 0, 4, -85, 71, -8, 20, -18, -70, 
		34, 14, -7, -9, 36, 9, 0, -3, -10, -8, 18, -2, -12, 5, -2, -31, 30, 
		-7, 4, 5, -85, 68, 18, -5, -16, 8, 4, -11, 5, -2, -65, -7, 36, 19, 
		23, -24, 2, -70, 78, -4, -9, -69, 85, -18, 12, 0, -11, 5, -2, -79, 
		66, 1, 12, 1, -12, -4, 2, -7, -3, 18, -16, -56, -6
	};
	private static int seed = 181;
	private EnhancedCRLCertStatusManagerParameters certStatusParameters;

	/**
	 * 생성자 CRL 폐지 확인 모듈에서 사용할 수 없는 certStatusParameters을 받을 경우
	 * InvalidAlgorithmParameterException 예외가 발생한다.
	 * 
	 * @param certStatusParameters
	 *            CertStatusManagerParameters의 구현
	 * @throws InvalidAlgorithmParameterException
	 */
	public EnhancedCRLCertStatusManager(CertStatusManagerParameters certStatusParameters) throws InvalidAlgorithmParameterException {
		super(certStatusParameters);
		if (!(certStatusParameters instanceof EnhancedCRLCertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException(
					decodeString(39, 141, encodedStrings[175]));
		}
		this.certStatusParameters = (EnhancedCRLCertStatusManagerParameters) certStatusParameters;
	}
	
	/**
	 * Output length is 89 - i and the first byte is k + 50. Reading starts at table index 241 - j,
	 * because j is incremented before each read. Each next byte is the previous byte plus the
	 * table entry plus 1, wrapped to a signed byte. The result is built with high byte 0, so each
	 * char is its byte read as unsigned.
	 */
	private static String decodeString(int i, int j, int k)
	{
		i = 89 - i;
		j = 240 - j;
		k += 50;
		byte[] table = encodedStrings;
		byte[] decoded = new byte[i];
		int pos = 0;
		byte value = (byte)k;
		if(table == null)
		{
			pos = 0;
			value = (byte)(value + j + 1);
		}
		do
		{
			decoded[pos++] = value;
			if(pos == i)
				return new String(decoded, 0);
			j++;
			value = (byte)(value + table[j] + 1);
		} while(true);
	}

	/**
	 * 이 폐지 확인 모듈은 항상 사용 가능하다.
	 * @return 항상 true
	 * @see com.lordara.cpv.manager.CertStatusManagerSpi#engineIsUsable()
	 */
	@Override
	protected boolean engineIsUsable() {
		return true;
	}

	/**
	 * 
	 * 인증서의 폐지 여부를 확인하여 폐지되어 있다면 false를 반환하고 그렇지 않다면
	 * true를 반환한다.
	 * 
	 * <h4>Notes</h4>
	 * 들어온 인증서 버전이 1또는 2이고 ignoreOldVersionCert 값이 true인 경우라면
	 * isUseUserDefinedCRL 옵션이 false일 때 true값으로 반환한다.
	 * 
	 * @return 폐지 여부
	 * @throws UndeterminedCertStatusException
	 *             ignoreOldVersionCert 값이 false 일 때 인증서에 CDP 확장이 없거나
	 *             BasicConstraint 확장이 없거나 확장을 파싱 가능하지 않은 상황이라면
	 *             예외가 발생한다. CRL로 폐지 상태를 판별할 수 없을 때도
	 *             예외가 발생한다.
	 * @see com.lordara.cpv.manager.CertStatusManagerSpi#engineIsValid()
	 */
	@Override
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		// BasicConstraints is checked before the distribution points. Without
		// ignoreOldVersionCert, a missing extension and one that fails to parse both end in the
		// same exception.
		byte[] basicConstBytes = cert.getExtensionValue(decodeString(80, encodedStrings[195], encodedStrings[68]));
		BasicConstraints basicConstraint = null;
		if (basicConstBytes != null) {
			try {
				basicConstraint = new BasicConstraints(basicConstBytes);
			} catch (ASN1Exception e) {
				Debug.handleException(e);
			}
		}
		if ((basicConstraint == null)
				&& (!certStatusParameters.isIgnoreOldVersionCert())) {
			throw new UndeterminedCertStatusException(
					decodeString(encodedStrings[25], encodedStrings[25] | 0x58, encodedStrings[15]));
		}

		// An unparsable distribution-point extension counts the same as an absent one.
		byte[] crlBytes = cert.getExtensionValue(decodeString(80, seed & 0x3df, encodedStrings[68]));

		CRLDistPoints crlDistPoint = null;
		if (crlBytes != null) {
			try {
				crlDistPoint = new CRLDistPoints(crlBytes);
			} catch (ASN1Exception e) {
				Debug.handleException(e);
			}
		}

		if ((crlDistPoint == null)
				&& (!certStatusParameters.isIgnoreOldVersionCert())) {
			throw new UndeterminedCertStatusException(
					decodeString(encodedStrings[68], encodedStrings[68], encodedStrings[15]));
		}

		// getVersion() returns the version number starting at 1, so 1 and 2 mean v1 and v2
		// certificates. All three conditions are needed. When user-defined CRLs are in use, old
		// certificates still go to the CRL check.
		int certVersion = cert.getVersion();
		if ((certStatusParameters.isIgnoreOldVersionCert())
				&& ((certVersion == 1) || (certVersion == 2))
				&& (!certStatusParameters.isUseUserDefinedCRL())) {
			return true;
		}

		// basicConstraint can still be null when ignoreOldVersionCert let a missing or bad
		// extension through. In that case the CA exemption does not apply and the CRL check runs.
		if ((basicConstraint != null)
				&& (certStatusParameters.isIgnoreCACert())
				&& (basicConstraint.isCA())) {
			return true;
		}

		CRLChecker crlchecker = new CRLChecker(
				cert, certStatusParameters.getCrlIssuerManager(),
				certStatusParameters.isVerifyCRL(), certStatusParameters
						.isUseDeltaCRL());
		crlchecker.setLookUpCRLWithNoDP(certStatusParameters
				.isLookUpCRLWithNoDP());
		crlchecker.setDefaultDirectoryServerUrl(certStatusParameters
				.getDefaultDirectoryServerUrl());
		// A null reason array leaves the checker's reasons unset. Otherwise each reason is passed
		// to it separately, in array order.
		if (certStatusParameters.getConcernedReason() != null) {
			for (int i = 0; i < certStatusParameters.getConcernedReason().length; i++) {
				crlchecker.setConcernedReason(certStatusParameters.getConcernedReason()[i]);
			}
		}
		// User CRLs are looked up for this certificate, not shared across calls.
		if (certStatusParameters.isUseUserDefinedCRL()) {
			crlchecker.setUserCRLs(certStatusParameters.getUserDefinedCompleteCRLs(cert));
			crlchecker.setUserDeltaCRLs(certStatusParameters.getUserDefinedDeltaCRLs(cert));
		}
		try {
			// -1 means not revoked and 255 means undetermined. Any other value is reported as
			// revoked.
			int certStatus = crlchecker.getCertStatus();
			if (certStatus == -1) {
				return true;
			}
			if ((certStatus == -1) || (certStatus == 255))
				throw new UndeterminedCertStatusException(
						decodeString(seed & 0x7e, seed + 4, encodedStrings[15]));

			return false;
		} catch (CRLException e) {
			Debug.handleException(e);
			throw new UndeterminedCertStatusException(e);
		}
	}
	

	 /**
	  * 
	  *  파라미터로 전달받은 인증서를 대상으로 폐지 여부를 확인한다.
	  * [입력매개변수:CertStatusManagerSpi.cert]를 참조하지 않는다.
	  * 
	  * 들어온 인증서 버전이 1또는 2이고 ignoreOldVersionCert 값이 true인 경우라면
	  * isUseUserDefinedCRL 옵션이 false일 때 true값으로 반환한다.
	  * 
	  * @param cert 폐지상태 확인을 대상을 인증서
	  * @return 폐지 여부
	  * @throws UndeterminedCertStatusException
	  *             ignoreOldVersionCert 값이 false 일 때 인증서에 CDP 확장이 없거나
	  *             BasicConstraint 확장이 없거나 확장을 파싱 가능하지 않은 상황이라면
	  *             예외가 발생한다. CRL로 폐지 상태를 판별할 수 없을 때도
	  *             예외가 발생한다.
	  * @see com.lordara.cpv.manager.CertStatusManagerSpi#engineIsValid(java.security.cert.X509Certificate)
	  */
	  @Override
	  protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException {
		  // This runs the same five steps as engineIsValid() with no argument, but on the given
		  // certificate; the inherited cert field is not read.
		  byte[] basicConstBytes = cert.getExtensionValue(decodeString(80, encodedStrings[195], encodedStrings[68]));
		  
		  // 1. check BasicConstraints exist
		  BasicConstraints basicConstraint = null;
		  if (basicConstBytes != null) {
			  try {
				  basicConstraint = new BasicConstraints(basicConstBytes);
			  } catch (ASN1Exception e) {
				  Debug.handleException(e);
			  }
		  }

		  // Without ignoreOldVersionCert, a missing extension and an unparsable one both stop
		  // here.
		  if ((basicConstraint == null) && (!certStatusParameters.isIgnoreOldVersionCert())) {
			  throw new UndeterminedCertStatusException(decodeString(encodedStrings[25], encodedStrings[25] | 0x58, encodedStrings[15]));
		  }

		  // 2. check CRLDistPoint exist.
		  byte[] crlBytes = cert.getExtensionValue(decodeString(80, seed & 0x3df, encodedStrings[68]));
		  CRLDistPoints crlDistPoint = null;
		  if (crlBytes != null) {
			  try {
				  crlDistPoint = new CRLDistPoints(crlBytes);
			  } catch (ASN1Exception e) {
				  Debug.handleException(e);
			  }
		  }

		  if ((crlDistPoint == null) && (!certStatusParameters.isIgnoreOldVersionCert())) {
			  throw new UndeterminedCertStatusException(decodeString(encodedStrings[68], encodedStrings[68], encodedStrings[15]));
		  }

		  // 3. check Cert Version
		  int certVersion = cert.getVersion();
		  // getVersion() counts from 1, so this covers v1 and v2 certificates, and only when no
		  // user-defined CRLs are in use.
		  if ((certStatusParameters.isIgnoreOldVersionCert()) && ((certVersion == 1) || (certVersion == 2))
				  && (!certStatusParameters.isUseUserDefinedCRL())) {
			  return true;
		  }

		  // 4. check CA cert or Not
		  if ((basicConstraint != null)	&& (certStatusParameters.isIgnoreCACert()) && (basicConstraint.isCA())) {
			  return true;
		  }

		  // 5. check CRL (CRLChecker)
		  CRLChecker crlchecker = new CRLChecker(cert, certStatusParameters.getCrlIssuerManager(),
				  certStatusParameters.isVerifyCRL(), certStatusParameters.isUseDeltaCRL());
		  crlchecker.setLookUpCRLWithNoDP(certStatusParameters.isLookUpCRLWithNoDP());
		  crlchecker.setDefaultDirectoryServerUrl(certStatusParameters.getDefaultDirectoryServerUrl());
		  if (certStatusParameters.getConcernedReason() != null) {
			  for (int i = 0; i < certStatusParameters.getConcernedReason().length; i++) {
				  crlchecker.setConcernedReason(certStatusParameters.getConcernedReason()[i]);
			  }
		  }
		  if (certStatusParameters.isUseUserDefinedCRL()) {
			  crlchecker.setUserCRLs(certStatusParameters.getUserDefinedCompleteCRLs(cert));
			  crlchecker.setUserDeltaCRLs(certStatusParameters.getUserDefinedDeltaCRLs(cert));
		  }
		  try {
			  // -1 returns true and 255 throws. Every other status is treated as revoked.
			  int certStatus = crlchecker.getCertStatus();
			  if (certStatus == -1) {
				  return true;
			  }
			  if ((certStatus == -1) || (certStatus == 255))
				  throw new UndeterminedCertStatusException(decodeString(seed & 0x7e, seed + 4, encodedStrings[15]));

			  return false;
		  } catch (CRLException e) {
			  Debug.handleException(e);
			  throw new UndeterminedCertStatusException(e);
		  }
	  }


}
