package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.PKCS7RSAKey;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SignerInfo;
import com.lordara.pkcs.pkcs7.SigningSigner;
import com.lordara.pkcs.pkcs7.VerifyingSigner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

public class PKCS7Manager {

	// Key mixed into the string table lookups done through decryptString
	private static int decodeKey = 20;
	private static byte[] sharedBytes = null;
	private byte[] inputData;
	private SignedData signedData;
	private int version = 1;
	private byte[] simpleSignatureData = null;
	private byte[] signature = null;
	private String resultText = null;
	private byte[] buffer = null;
	private StringBuffer attrBuffer = new StringBuffer();

	public byte[] authSign(X509Certificate signcert, byte[] bytContent, byte[] bytAttributes, byte[] bytEncryptedDigest, byte[] bytKmCertificate, String strHashAlg,
			String strTime) throws Exception {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			AlgorithmID digestAID = new AlgorithmID(strHashAlg, null);
			Data data = new Data();
			data.setContent(bytContent);
			SigningSigner sg = new SigningSigner();
			sg.setVersion(version);
			sg.setDigestAlgorithm(digestAID);

			Date signingTime = null;

			if ((strTime != null) && !strTime.equals("")) {
				long time = Integer.parseInt(new String(Base64Util.decode(strTime.getBytes()))) * 1000L;
				signingTime = new Date(time);
			} else {
				signingTime = new Date();
			}

			SignerInfo sp = sg.getSignerInfo();
			sp.getIssuerAndSerialNumber().set(signcert);
			if (bytKmCertificate != null) {
				byte[] encData = doCipherAttribute(bytKmCertificate, signingTime, 1);
				sp.setUnauthenticatedAttributeValue(decryptString(encodedTable[46], 3213, -14489), encData);
			}
			if (this.attrBuffer.length() > 0) {
				byte[] attrData = doCipherAttribute(this.attrBuffer.toString().getBytes(), signingTime, 1);
				sp.setUnauthenticatedAttributeValue(decryptString(encodedTable[46], 3194, -14489), attrData);
			}

			if (version == 1) {
				DERDecoder attrdec = new DERDecoder(bytAttributes);
				Attributes attrs = new Attributes();

				attrs.decode(attrdec);
				for (Enumeration e = attrs.elements(); e.hasMoreElements(); sp.addAuthenticatedAttribute((Attribute) e.nextElement()))
					;
			}

			sp.setEncryptedDigest(bytEncryptedDigest);

			SignedData sd = new SignedData();
			sd.setVersion(version);
			sd.addMessageDigestAlgorithm(digestAID);
			sd.setContent(data);
			sd.addCertificate(signcert);
			sd.addSignerInfo(sp);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);

			DEREncoder enc = new DEREncoder();
			ci.encode(enc);

			byte[] arrayOfByte1 = enc.toByteArray();

			setSignedData(arrayOfByte1);

			return arrayOfByte1;
		} catch (ASN1Exception asn1ex) {
			StringBuffer sbCoreLog = new StringBuffer();
			sbCoreLog.append(decryptString(-encodedTable[255], 397, decodeKey | 0xFFFFC743));
			sbCoreLog.append(Hex.dumpHex(signcert.getEncoded()));
			sbCoreLog.append(decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]));
			sbCoreLog.append(Hex.dumpHex(bytContent));
			sbCoreLog.append(decryptString(encodedTable[133], 2053, -encodedTable[805]));
			sbCoreLog.append(Hex.dumpHex(bytAttributes));
			sbCoreLog.append(decryptString(encodedTable[114], 3429, -encodedTable[805]));
			sbCoreLog.append(Hex.dumpHex(bytEncryptedDigest));
			sbCoreLog.append(decryptString(encodedTable[47], decodeKey | 0xAA9, -encodedTable[805]));
			sbCoreLog.append(strHashAlg);
			sbCoreLog.append(decryptString(encodedTable[257], encodedTable[257] | 0x223, -encodedTable[805]));
			sbCoreLog.append(strTime);
			sbCoreLog.append(decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

			INISAFECore.CoreLogger(1, sbCoreLog.toString());
			INICoreException nie = new INICoreException(asn1ex);
			nie.setErrorCode(decryptString(encodedTable[135], 2795, -14523));
			asn1ex.printStackTrace();
			throw nie;
		} catch (Exception ex) {
			StringBuffer sbCoreLog = new StringBuffer();
			sbCoreLog.append(decryptString(encodedTable[367], encodedTable[63] - 1, -14520));
			sbCoreLog.append(Hex.dumpHex(signcert.getEncoded()));
			sbCoreLog.append(decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]));
			sbCoreLog.append(Hex.dumpHex(bytContent));
			sbCoreLog.append(decryptString(encodedTable[133], 2053, -encodedTable[805]));
			sbCoreLog.append(Hex.dumpHex(bytAttributes));
			sbCoreLog.append(decryptString(encodedTable[114], 3429, -encodedTable[805]));
			sbCoreLog.append(Hex.dumpHex(bytEncryptedDigest));
			sbCoreLog.append(decryptString(encodedTable[47], decodeKey | 0xAA9, -encodedTable[805]));
			sbCoreLog.append(strHashAlg);
			sbCoreLog.append(decryptString(encodedTable[257], encodedTable[257] | 0x223, -encodedTable[805]));
			sbCoreLog.append(strTime);
			sbCoreLog.append(decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

			INISAFECore.CoreLogger(1, sbCoreLog.toString());
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			INICoreException nie = new INICoreException(ex);
			nie.setErrorCode(decryptString(encodedTable[135], 2547, -14523));
			throw nie;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	public byte[] authSign(byte[] bytPrivateKey, byte[] bytKmCertificate, String strHashAlg, byte[] bytSignData, String strPin, String strTime, String strAttr) throws Exception {
		return createSignature(null, bytPrivateKey, null, bytKmCertificate, strHashAlg, bytSignData, strPin, strTime, strAttr);
	}

	public byte[] authSign(byte[] bytCertificate, byte[] bytPrivateKey, char[] chrPwd, byte[] bytSignData, String strHashAlg, String strAttr, String strTime) throws Exception {
		X509Certificate signcert = null;
		PrivateKey signkey = null;
		ByteArrayOutputStream out = null;
		try {
			signcert = x509CertificateInfo.loadCertificate(bytCertificate);

			signkey = INIHandlerKeyPair.loadPrivateKey(bytPrivateKey, chrPwd);
			byte[] vidRandom = INIHandlerKeyPair.getVIDRandom(signkey, false);

			out = new ByteArrayOutputStream();
			AlgorithmID digestAID = new AlgorithmID(strHashAlg, null);
			Data data = new Data();
			data.setContent(bytSignData);
			SigningSigner sg = new SigningSigner();
			sg.setVersion(version);
			sg.setSigningKey(signkey, signcert);
			sg.setDigestAlgorithm(digestAID);

			Date signingTime = null;

			if ((strTime != null) && !strTime.equals("")) {
				long time = Integer.parseInt(new String(Base64Util.decode(strTime.getBytes()))) * 1000L;
				signingTime = new Date(time);
			} else {
				signingTime = new Date();
			}

			sg.setSigningTime(signingTime);

			SignerInfo sp = sg.getSignerInfo();
			byte[] encData = doCipherAttribute(vidRandom, signingTime, 1);
			sp.setUnauthenticatedAttributeValue(decryptString(encodedTable[46], 3213, -14489), encData);
			if (this.attrBuffer.length() > 0) {
				byte[] attrData = doCipherAttribute(this.attrBuffer.toString().getBytes(), signingTime, 1);
				sp.setUnauthenticatedAttributeValue(decryptString(encodedTable[46], 3194, -14489), attrData);
			}

			SigningSigner[] signers = { sg };

			SignedData sd = new SignedData();
			sd.setVersion(version);
			sd.addMessageDigestAlgorithm(digestAID);
			sd.setContent(data);
			sd.sign(signers, strAttr);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);

			DEREncoder enc = new DEREncoder();
			ci.encode(enc);

			byte[] arrayOfByte1 = enc.toByteArray();

			setSignedData(arrayOfByte1);

			return arrayOfByte1;
		} catch (ASN1Exception asn1ex) {
			StringBuffer sbCoreLog = new StringBuffer();
			sbCoreLog.append(decryptString(-encodedTable[255], 397, decodeKey | 0xFFFFC743));
			if (signcert != null) {
				sbCoreLog.append(Hex.dumpHex(signcert.getEncoded()));
			} else {
				sbCoreLog.append(decryptString(encodedTable[121], decodeKey | 0xAC2, -14550));
			}
			sbCoreLog.append(decryptString(encodedTable[75], decodeKey | 0x689, -encodedTable[805]));
			sbCoreLog.append(String.valueOf((Object) chrPwd));
			sbCoreLog.append(decryptString(encodedTable[105], 2114, -14552));
			sbCoreLog.append(Hex.dumpHex(bytSignData));
			sbCoreLog.append(decryptString(encodedTable[87], 2760, -encodedTable[805]));
			sbCoreLog.append(strHashAlg);
			sbCoreLog.append(decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

			INISAFECore.CoreLogger(1, sbCoreLog.toString());

			INICoreException nie = new INICoreException(asn1ex);
			nie.setErrorCode(decryptString(encodedTable[135], 2795, -14523));
			throw nie;
		} catch (Exception ex) {
			StringBuffer sbCoreLog = new StringBuffer();
			sbCoreLog.append(decryptString(encodedTable[367], encodedTable[63] - 1, -14520));
			if (signcert != null) {
				sbCoreLog.append(Hex.dumpHex(signcert.getEncoded()));
			} else {
				sbCoreLog.append(decryptString(encodedTable[121], decodeKey | 0xAC2, -14550));
			}

			if (signkey != null) {
				sbCoreLog.append(decryptString(encodedTable[93], encodedTable[93] | 0x1C2, -encodedTable[805]));
				// the private key itself is never written to the log
				sbCoreLog.append("****");
			} else {
				sbCoreLog.append(decryptString(decodeKey, encodedTable[0], -encodedTable[805]));
			}

			sbCoreLog.append(decryptString(encodedTable[75], decodeKey | 0x689, -encodedTable[805]));
			sbCoreLog.append(String.valueOf((Object) chrPwd));
			sbCoreLog.append(decryptString(encodedTable[105], 2114, -14552));
			sbCoreLog.append(Hex.dumpHex(bytSignData));
			sbCoreLog.append(decryptString(encodedTable[87], 2760, -encodedTable[805]));
			sbCoreLog.append(strHashAlg);
			sbCoreLog.append(decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

			INISAFECore.CoreLogger(1, sbCoreLog.toString());
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			INICoreException nie = new INICoreException(ex);
			nie.setErrorCode(decryptString(encodedTable[135], 2547, -14523));
			throw nie;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	public boolean authVerify(byte[] encodedSignedData) throws INICoreException {

		this.inputData = encodedSignedData;
		this.buffer = null;
		boolean bVerify = false;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(encodedSignedData);
			BERDecoder dec = new BERDecoder(in);
			ContentInfo ci = new ContentInfo();
			ci.decode(dec);
			PKCS7RSAKey key = new PKCS7RSAKey();
			this.signedData = ((SignedData) ci.getContent());
			if (this.signedData.getVersion() == 255) {
				boolean verifyResult = this.verifyPalm(this.signedData);
				if (verifyResult) {
					INISAFECore.CoreLogger(4, decryptString(encodedTable[94], decodeKey | 0x108, -14520));
					return true;
				} else {
					INISAFECore.CoreLogger(1, decryptString(encodedTable[542], 2085, -14520));
					return false;
				}
			}
			VerifyingSigner[] signer = this.signedData.verify(key);
			INISAFECore.CoreLogger(4, decryptString(encodedTable[133], 1667, -14520) + signer.length + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

			for (int i1 = 0; i1 < signer.length; i1++) {
				bVerify = signer[i1].getVerifyResult();
				INISAFECore.CoreLogger(4, decryptString(encodedTable[93], 2468, -14520) + i1 + decryptString(encodedTable[10], 3056, -encodedTable[805]) + bVerify + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
				INISAFECore.CoreLogger(4, decryptString(encodedTable[93], 2468, -14520) + i1 + decryptString(encodedTable[93], 1057, -encodedTable[805]) + String.valueOf(signer[i1].getSigningTime()) + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

				if (bVerify) {
					this.signature = signer[i1].getSignature();
					continue;
				} else {
					return bVerify;
				}
			}

			this.simpleSignatureData = signer[0].getSimpleSignatureData();

			INISAFECore.CoreLogger(4, decryptString(encodedTable[107], decodeKey | 0x329, -14520));
			loadAttributes(signer);

			this.buffer = encodeContent(ci);
		} catch (ASN1Exception asn1ex) {
			INISAFECore.CoreLogger(1, decryptString(encodedTable[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(encodedSignedData) + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, asn1ex);
			INICoreException nie = new INICoreException(asn1ex);
			nie.setErrorCode(decryptString(encodedTable[135], 2795, -14523));
			throw nie;
		} catch (INICoreException nce) {
			INISAFECore.CoreLogger(1, decryptString(encodedTable[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(encodedSignedData) + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nce);
			INICoreException nie = new INICoreException(nce);
			nie.setErrorCode(decryptString(encodedTable[135], encodedTable[135] | 0x709, -14523));
			throw nie;
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, decryptString(encodedTable[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(encodedSignedData) + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			INICoreException nie = new INICoreException(ex);
			nie.setErrorCode(decryptString(encodedTable[135], 2547, -14523));
			throw nie;
		}

		return bVerify;
	}

	public byte[] doCipherAttribute(byte[] input, String strTime, int mode) {
		Date signingTime = null;
		try {
			if ((strTime != null) && !strTime.equals("")) {
				long time = Integer.parseInt(new String(Base64Util.decode(strTime.getBytes()))) * 1000L;
				signingTime = new Date(time);
			} else {
				signingTime = new Date();
			}
		} catch (Exception ex) {
			INISAFECore.CoreLogger(1, decryptString(encodedTable[542], decodeKey | 0x9A0, decodeKey | 0x4A8) + strTime + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
		}
		return doCipherAttribute(input, signingTime, mode);
	}

}
