package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.PKCS7ManageCert;
import com.lordara.pkcs.pkcs7.PKCS7RSAKey;
import com.lordara.pkcs.pkcs7.SignedAndEnvelopedData;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SignerInfo;
import com.lordara.pkcs.pkcs7.VerifyingSigner;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class PKCS7Manager {
	private SignedData signedData;
	private byte[] inputData;
	private byte[] simpleSignatureData = null;
	private byte[] signature = null;

	private String signingTime = null; 
	
	private byte[] buffer = null;

	private static byte[] cachedBytes = null;

	private static int decodeKey = 20;

	public String signedAndEnveloped_encrypt(String oid, byte[] data, X509Certificate listCert)
	{
		String result = null;
		
		try {
			BERDecoder dec = new BERDecoder(data);
			SignedAndEnvelopedData sv = null;
			ContentInfo cont = null;

			if(decodeString(stringKeys[98], stringKeys[98] | 0x313, -14489).equals(oid)) {
				sv = new SignedAndEnvelopedData();
				sv.decode(dec);
			}
			else {
				cont = new ContentInfo();
				cont.decode(dec);
				sv = (SignedAndEnvelopedData)cont.getContent();
			}

			Vector crls = sv.getCRLsAsVector();
			
			if(crls == null || crls.size() == 0) {
				sv.addCertificate(listCert);
			}

			DEREncoder env = new DEREncoder();
			if(decodeString(stringKeys[98], stringKeys[98] | 0x313, -14489).equals(oid)) {
				sv.encode(env);
			}
			else {
				cont.encode(env);
			}
			
			byte[] sData = env.toByteArray();
			
			result = new String(Base64Util.encode(sData));
		}
		catch(Exception e) {
			INISAFECore.CoreLogger(1, decodeString(stringKeys[11], decodeKey | 0x4c3, -14523) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return result;
	}


	public byte[] sign(byte[] certBytes, byte[] data, String hashAlg, byte[] attributes, String oid, String signAlg, String sigAlg) throws INICoreException
	{
		byte[] result = null;

		try {
			X509Certificate verifedCert = x509CertificateInfo.loadCertificate(certBytes);
			
			String pkAlg = signAlg;
			
			if(verifedCert.getPublicKey().getAlgorithm().indexOf(decodeString(stringKeys[10], 1792, -14515)) >= 0)
				pkAlg = decodeString(stringKeys[10], 1792, -14515);
			else if(verifedCert.getPublicKey().getAlgorithm().indexOf(decodeString(stringKeys[10], stringKeys[10] | 0x3d1, stringKeys[438])) >= 0)
				pkAlg = decodeString(stringKeys[10], 1792, -14515);
			
			result = sign(verifedCert, data, hashAlg, attributes, oid, pkAlg, sigAlg);
		}
		catch(Exception e) {
			INISAFECore.CoreLogger(1, decodeString(stringKeys[20], 2355, -14520) +
					Hex.dumpHex(certBytes) + decodeString(stringKeys[93], stringKeys[93] | 0x1c2, -stringKeys[805]) +
					Hex.dumpHex(data) + decodeString(stringKeys[46], decodeKey | 0x34a, -stringKeys[805]) +
					hashAlg + decodeString(stringKeys[7], stringKeys[98], -stringKeys[805]) +
					Hex.dumpHex(attributes) + decodeString(stringKeys[87], 2760, -stringKeys[805]) +
					oid +
					decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

			INICoreException e2 = new INICoreException(e);
			e2.setErrorCode(decodeString(stringKeys[135], stringKeys[135] | 0xb49, -14523));
			throw e2;
		}

		return result;
	}	
	

	public boolean verify(byte[] data, String content) throws INICoreException
	{
		this.inputData = data;
		boolean result = false;

		try {
			ByteArrayInputStream istr = new ByteArrayInputStream(data);

			BERDecoder dec = new BERDecoder(istr);
			ContentInfo cont = new ContentInfo();
			cont.decode(dec);

			PKCS7ManageCert pkc = new PKCS7ManageCert();

			PKCS7RSAKey key = new PKCS7RSAKey();
				
			signedData = (SignedData)cont.getContent();
			
			// version 255 marks palm-format signed data
			if(signedData.getVersion()  == (short)255) {
				
				if(verifyPalm(signedData)) {
					INISAFECore.CoreLogger(4, decodeString(stringKeys[94], decodeKey | 0x108, -14520));
					return true;
				}
				else {
					INISAFECore.CoreLogger(1, decodeString(stringKeys[542], 2085, -14520));
					return false;
				}
				
			}
			
			VerifyingSigner[] verifiedSignerInfo = signedData.verify(key, content);

			simpleSignatureData = verifiedSignerInfo[0].getSimpleSignatureData();

			INISAFECore.CoreLogger(4, decodeString(stringKeys[133], 1667, -14520) + verifiedSignerInfo.length
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

			for(int i=0;i<verifiedSignerInfo.length;i++) {
				result = verifiedSignerInfo[i].getVerifyResult();

				INISAFECore.CoreLogger(4, decodeString(stringKeys[93], 2468, -14520) + i
						+ decodeString(stringKeys[10], 3056, -stringKeys[805]) + result
						+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
				INISAFECore.CoreLogger(4, decodeString(stringKeys[93], 2468, -14520) + i
						+ decodeString(stringKeys[93], 1057, -stringKeys[805]) + verifiedSignerInfo[i].getSigningTime()
						+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

				if(result == false) {
					return result;
				}

				signature = verifiedSignerInfo[i].getSignature();
			}

			INISAFECore.CoreLogger(4, decodeString(stringKeys[107], decodeKey | 0x329, -14520));
		}
		catch(ASN1Exception ae) {
			INISAFECore.CoreLogger(1, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);
			INICoreException ice = new INICoreException(ae);
			ice.setErrorCode(decodeString(stringKeys[135], 2795, -14523));

			throw ice;
		}
		catch(INICoreException ie) {
			INISAFECore.CoreLogger(1, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
			INICoreException ice = new INICoreException(ie);
			ice.setErrorCode(decodeString(stringKeys[135], stringKeys[135] | 0x709, -14523));

			throw ice;
		}
		catch(Exception e) {
			INISAFECore.CoreLogger(1, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException ice = new INICoreException(e);
			ice.setErrorCode(decodeString(stringKeys[135], 2547, -14523));

			throw ice;
		}

		return result;
	}
	
	public boolean verify(String step) throws INICoreException {
	    boolean ret = false;
	    
	    try{
	        ret = this.verify(step.getBytes());
	    } catch (Exception e) {
	    	try {
	        ret = this.verify(Base64Util.decode(step.getBytes()));
	    	} catch (Exception s) {
	    		INISAFECore.CoreLogger(1, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + step
	    				+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
	    		LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    		throw new INICoreException(s);
	    	}
	    }
	    return ret;
	}
	
	public boolean verify(byte[] data) throws INICoreException {
		return verify(data, false);
	}
	
	public boolean verify(byte[] data, boolean authorCert) throws INICoreException 
	{
		this.inputData = data;
		boolean result = false;

		try {
			ByteArrayInputStream istr = new ByteArrayInputStream(data);

			BERDecoder dec = new BERDecoder(istr);
			ContentInfo cont = new ContentInfo();
			cont.decode(dec);

			PKCS7RSAKey key = new PKCS7RSAKey();
				
			signedData = (SignedData)cont.getContent();
			
			// version 255 marks palm-format signed data
			if(signedData.getVersion()  == (short)255) {
				
				if(verifyPalm(signedData)) {
					INISAFECore.CoreLogger(4, decodeString(stringKeys[94], decodeKey | 0x108, -14520));
					return true;
				}
				else {
					INISAFECore.CoreLogger(1, decodeString(stringKeys[542], 2085, -14520));
					return false;
				}
				
			}
			
			VerifyingSigner[] verifiedSignerInfo = signedData.verify(key);

			INISAFECore.CoreLogger(4, decodeString(stringKeys[133], 1667, -14520) + verifiedSignerInfo.length
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

			for(int i=0;i<verifiedSignerInfo.length;i++) {
				result = verifiedSignerInfo[i].getVerifyResult();

				INISAFECore.CoreLogger(4, decodeString(stringKeys[93], 2468, -14520) + i
						+ decodeString(stringKeys[10], 3056, -stringKeys[805]) + result
						+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
				INISAFECore.CoreLogger(4, decodeString(stringKeys[93], 2468, -14520) + i
						+ decodeString(stringKeys[93], 1057, -stringKeys[805]) + verifiedSignerInfo[i].getSigningTime()
						+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

				if(result == false) {
					return result;
				}

				signature = verifiedSignerInfo[i].getSignature();
			}
			
			simpleSignatureData = verifiedSignerInfo[0].getSimpleSignatureData();
			
			INISAFECore.CoreLogger(4, decodeString(stringKeys[107], decodeKey | 0x329, -14520));
			
			if (authorCert) {
				loadAttributes(verifiedSignerInfo);
				buffer = encodeContent(cont);
			}

		}
		catch(ASN1Exception ae) {
			INISAFECore.CoreLogger(1, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);
			INICoreException ice = new INICoreException(ae);
			ice.setErrorCode(decodeString(stringKeys[135], 2795, -14523));

			return false;
		}
		catch(INICoreException ie) {
			INISAFECore.CoreLogger(1, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
			INICoreException ice = new INICoreException(ie);
			ice.setErrorCode(decodeString(stringKeys[135], stringKeys[135] | 0x709, -14523));

			return false;
		}
		catch(Exception e) {
			INISAFECore.CoreLogger(1, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException ice = new INICoreException(e);
			ice.setErrorCode(decodeString(stringKeys[135], 2547, -14523));

			return false;
		}

		return result;
	}
	
	
	/**
	 * Verifies palm-format signed data against the first signer's certificate.
	 * @param sd signed data to verify
	 * @return the signature verification result
	 * @throws Exception
	 */
	public boolean verifyPalm(SignedData sd) throws Exception {
		try {
			Object[] certObject = sd.getCertificatesAsVector().toArray();
			X509Certificate cert[] = new X509Certificate[certObject.length];
			for (int i = 0; i < certObject.length; i++) {
				cert[i] = (X509Certificate)certObject[i];
			}
			Data d = (Data)sd.getContent();
			Enumeration einfo = sd.getSignerInfos();
			SignerInfo si = null;
			if(einfo.hasMoreElements())
				si = (SignerInfo)einfo.nextElement();
			if(si == null)
				throw new Exception(decodeString(stringKeys[94], 2513, -14523));
			IssuerAndSerialNumber ias = si.getIssuerAndSerialNumber();
			byte[] signature = si.getEncryptedDigest();
			X509Certificate signerCert = findIssuerCertificate(cert, ias);
			if(signerCert == null) {
				INISAFECore.CoreLogger(1, decodeString(stringKeys[1251], 482, -14520));
				int key = stringKeys[1060] - 1;
				throw new Exception(decodeString(key, key | 0x391, decodeKey | 0xffffc721));
			}
			Signature s = Signature.getInstance(decodeString(stringKeys[257], 3112, -14523));
			s.initVerify(signerCert.getPublicKey());
			s.update(d.getRawContent());
			return s.verify(signature);
		}
		catch(Exception ex){
			INISAFECore.CoreLogger(1, decodeString(stringKeys[215], stringKeys[215] | 0xd2, -14520));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new Exception(decodeString(stringKeys[1060] - 1, 2817, decodeKey | 0xffffc723) + ex.toString());
		}
	}
	

}
