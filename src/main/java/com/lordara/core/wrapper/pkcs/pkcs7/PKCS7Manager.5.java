package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.EnvelopedData;
import com.lordara.pkcs.pkcs7.PKCS7Exception;
import com.lordara.pkcs.pkcs7.PKCS7ManageCert;
import com.lordara.pkcs.pkcs7.PKCS7RSAKey;
import com.lordara.pkcs.pkcs7.Sealer;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SignerInfo;
import com.lordara.pkcs.pkcs7.VerifyingSigner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class PKCS7Manager {
	private Properties dataProperties;

	private byte[] inputData;

	private int version = 1;

	private static int decodeKey = 20;

	private byte[] simpleSignatureData = null;

	private byte[] signature = null;

	private String signingTime = null;

	private byte[] privateKeyR = null;

	private byte[] timestampAttribute = null;

	private static byte[] cachedBytes = null;

	private static javax.crypto.SecretKey secretKey = null;

	private byte[] buffer = null;

	private java.util.HashMap attributeMap = null;

	private StringBuffer attributeBuffer = new StringBuffer();

	private SignedData signedData;

	public byte[] envelop_encrypt(byte[] serverNounce, X509Certificate userCert,
			byte integrity[], byte confidential[], String algorithm, String bulk_algorithm) throws INICoreException {
		String AlgID_EncAlg = decodeString(stringTable[48], 464, -14522);
		ByteArrayOutputStream outputstream = null;
		try {
				// The key-encryption algorithm is switched only when the marker appears after
				// position 0 of algorithm. A match at index 0 keeps the default.
				if (algorithm.indexOf(decodeString(stringTable[121], 3109, -14519)) > 0) {
					AlgID_EncAlg = decodeString(stringTable[46], 1773, -14489);
				}
				AlgorithmID algid = new AlgorithmID(AlgID_EncAlg);
				AlgorithmID iv_algid = new AlgorithmID(
						decodeString(stringTable[135], stringTable[135] | 0x819, -14523));

				// init_vector를 set
				if (integrity == null) {
					SecureRandom r = new SecureRandom();
					byte[] iv = new byte[16];
					r.nextBytes(iv);
					DEREncoder rtb2 = new DEREncoder();
					rtb2.encodeOctetString(iv);
					iv_algid.setParameter(rtb2.toByteArray());
				} else {
					DEREncoder rtb2 = new DEREncoder();
					rtb2.encodeOctetString(integrity);
					iv_algid.setParameter(rtb2.toByteArray());
				}

				BEREncoder encoder;
				outputstream = new java.io.ByteArrayOutputStream();

				encoder = new BEREncoder(outputstream);

				Data data = new Data();
				data.setContent(serverNounce);

				Sealer sealer = new Sealer();
				sealer.setKeyEncryptionAlgorithm(algid);
				sealer.setCertificate(userCert);

				Sealer sealers[] = { sealer };
				EnvelopedData envelopdata = new EnvelopedData();
				envelopdata.setContent(data);

				// With confidential given, the session key is built from it and integrity is
				// passed on too. Without it, seal chooses the key.
				if(confidential!=null)
					envelopdata.seal(iv_algid,integrity,new INICipher().Symmetric_makeSessionKey(confidential,decodeString(stringTable[121], decodeKey | 0x509, -14523)), sealers, algorithm, bulk_algorithm);
				else
					envelopdata.seal(iv_algid, sealers, algorithm, bulk_algorithm);

				ContentInfo contentInfo = new ContentInfo();
				contentInfo.setContent(envelopdata);
				contentInfo.encode(encoder);

				byte[] returnedBytes = outputstream.toByteArray();

				return returnedBytes;

		} catch (Exception localException) {
			if(integrity!=null) INISAFECore.CoreLogger(4, decodeString(stringTable[22], decodeKey | 0xaa1, -14541)+Hex.dumpHex(integrity));
			if(confidential!=null) INISAFECore.CoreLogger(4, decodeString(stringTable[22], decodeKey | 0xaa1, -14541));
				String MSG = decodeString(stringTable[215], 2393, -14541)
						+ Hex.dumpHex(serverNounce) + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]);
			INISAFECore.CoreLogger(1, MSG);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, localException);
			throw new INICoreException(localException);
		} finally {
			// The stream is closed on both success and failure. Close errors are ignored.
			try {
				if (outputstream != null)
					outputstream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * This strips the ContentInfo wrapper and returns the bare EnvelopedData, re-encoded as DER.
	 * Input of another content type fails the cast and the exception is rethrown after logging.
	 */
	public byte[] envelop_removeContentType(byte[] encrypted_content) throws Exception {
		try {
			BERDecoder rtb_in = new BERDecoder(encrypted_content);
			ContentInfo contentinfo = new ContentInfo();
			contentinfo.decode(rtb_in);

			EnvelopedData rtb_enveloped = (EnvelopedData) contentinfo.getContent();

			DEREncoder rtb_out = new DEREncoder();

			rtb_enveloped.encode(rtb_out);

			return rtb_out.toByteArray();
		} catch (Exception e) {
			String MSG = decodeString(stringTable[222], 1312, -14509)
					+ Hex.dumpHex(encrypted_content) + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]);
			INISAFECore.CoreLogger(1, MSG);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw e;
		}
	}

	/*
	 *
	 * return Plain Text SignedData
	 *
	 */
	public String getData()
	{
	  // signedData is assigned only by getSignatureObject and getSigningTimes. Before either runs,
	  // this throws NullPointerException.
	  return (String)((Data) signedData.getContentInfo().getContent()).toString();
	}

	/*
	 *
	 * return Plain Text SignedData
	 *
	 */
	public Data getDataObject()
	{
	  return (Data) signedData.getContentInfo().getContent();
	}

	/*
	 *
	 * get Plain Text Property object
	 *
	 */
	public Properties getDataProperties() throws INICoreException
	{
	    // Parsed on first call only. Later calls return the same Properties object.
	    if (dataProperties == null)
	    {
	    	parseData();
	    }
	    return dataProperties;
	}

	/*
	 *
	 * get PKCS7 signed data
	 *
	 */
	public byte[] getPKCS7SignedData() {
	    return buffer;
	}

	/*
	 *
	 * get Original Plain text in SignedData
	 *
	 */
	public String getPlainTextinSignedData() {
	    // Returns the content text stored by sign(), not a signing time. It stays null until
	    // sign() finds existing content.
	    return signingTime;
	}

	/*
	 *
	 * get privatekey R
	 *
	 */
	public byte[] getPrivatekeyR() {
		try {
			// Returns privateKeyR in Base64. If encoding fails, the raw bytes are returned
			// instead.
			return com.lordara.core.util.Base64Util.encode(privateKeyR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return privateKeyR;
	}

	/*
	 *
	 * get SignatureData
	 *
	 */
	public byte[] getSignatureData() {
	    byte[] ret = null;
	    if (signature != null)
	        ret = (byte[])signature;
	    else
	        return null;

	    return ret;
	}

	/**
	 * Each entry is Object[4]: [0] the signer certificate, [1] the bytes that were signed, [2] the
	 * signature, [3] the algorithm name. Any exception is printed and the entries collected so far
	 * are returned. This also replaces the signedData field.
	 */
	public ArrayList getSignatureObject() throws INICoreException {
	    ArrayList list = new ArrayList();
	    try
	    {
	    	ByteArrayInputStream is = new ByteArrayInputStream(inputData);
	        BERDecoder dec = new BERDecoder(is);
	        //
	        ContentInfo env = new ContentInfo();
	        env.decode(dec);
	        signedData = (SignedData) env.getContent();

	        // Version 255 data carries its signature over the raw content from the first signer,
	        // with a fixed algorithm name.
	        if (signedData.getVersion() == 255)
	        {
	        	Object[] obj = new Object[4];

	        	Data data = (Data)signedData.getContent();
	        	byte[] datarr = (byte[])data.getRawContent();
	        	obj[1] = datarr;
	        	Enumeration e = signedData.getSignerInfos();
	        	SignerInfo si = null;
	        	if (e.hasMoreElements())
	        	{
	        		si = (SignerInfo) e.nextElement();
	        	}

	        	byte[] arr = si.getEncryptedDigest();
	        	obj[2] = arr;

	    		obj[3] = decodeString(stringTable[257], 3112, -14523);

		        X509Certificate   cert = findCertificate(signedData.getCertificates(), si);
		        obj[0] = cert;

	        	list.add(obj);

	        } else {

	        	DEREncoder enc = new DEREncoder();
	        	signedData.getContentInfo().getContent().encode(enc);

	        	byte[] dd = enc.toByteArray();
	        	int i = 0;
	        	// The content is re-encoded and its DER tag and length header is skipped, so only
	        	// the content octets are kept. If the length byte is 0x80 (indefinite) or below
	        	// 0x80 (short form), the header is 2 bytes. Otherwise the low 7 bits count the
	        	// extra length bytes: for 0x82, 2 + 2 = 4 bytes are skipped.
	        	if (dd[1] == (byte) 0x80 || (dd[1] & (byte) 0x80) == 0)
	        	{
	        		i = 2;
	        	} else {
	        		int len = (byte)(dd[1] & 0x7F);
	        		i = 2 + len;
	        	}

		        Enumeration           e = signedData.getSignerInfos();
		        while (e.hasMoreElements())
		        {
		        	SignerInfo si = (SignerInfo) e.nextElement();

		        	// Each signer gets its own copy of the content bytes, so changing one entry
		        	// does not affect another.
		        	byte[] _signedData = new byte[dd.length - i];
		        	System.arraycopy(dd, i, _signedData, 0, (dd.length - i));

		        	X509Certificate   cert = findCertificate(signedData.getCertificates(), si);

		        	Object[] obj = new Object[4];
		        	// Version 0 signers, or signers without authenticated attributes, sign the
		        	// content itself. Otherwise the DER-encoded authenticated attributes are what
		        	// was signed.
		        	if (si.getVersion() == 0) {
						obj[1] = _signedData;
					} else if (si.hasAuthenticatedAttributes() == false) {
						obj[1] = _signedData;
					} else {
						byte[] arr = si.getDERAuthAttrs();
						obj[1] = arr;
					}

	        		byte[] arr = si.getEncryptedDigest();
	        		obj[2] = arr;
		        	// For public keys whose algorithm name matches this marker, the signed bytes
		        	// are always the content, even when attributes exist, and the algorithm name
		        	// gets a suffix.
		        	if (cert.getPublicKey().getAlgorithm().indexOf(decodeString(stringTable[10], 1792, -14515)) >= 0)
		        	{
		        		obj[1] = _signedData;
		        		obj[3] = si.getDigestAlgorithm().getAlgName() + decodeString(stringTable[22], stringTable[7], -14559);
		        	} else {
		        		obj[3] = si.getDigestAlgorithm().getAlgName();
		        	}

		        	obj[0] = cert;

		        	list.add(obj);
		        }
	        }

	    } catch (Exception e) {
			e.printStackTrace();
		}

	    return list;
	}

	public byte[] getSignedData()
	{
	  return inputData;
	}

	public SignedData getSignedDataObject()
	{
	  return signedData;
	}

	//get Certificate  from SignedData
	public Enumeration getSignedDataObjectCertificates()
	{
		return getSignedDataObject().getCertificates();

	}

	public int getSignedDataObjectVersion()
	{
		return signedData.getVersion();
	}

	/*
	 *
	 * get SignedData
	 *
	 */
	public String getSignedDataToPem() throws INICoreException {
	    try {
			return new String(Base64Util.encode(inputData));
		} catch (IOException e) {
			INISAFECore.CoreLogger(1,decodeString(stringTable[1251], decodeKey | 0x301, decodeKey | 0x668) + Hex.dumpHex(inputData) + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(decodeString(stringTable[215], 522, -14523));
		}
	}

	/*
	 *
	 * get Signing time object (Default - first 1)
	 *
	 */
	public String getSigningTime() {
		return getSigningTime(0);
	}

	/*
	 *
	 * get index's Signing time object (Default - first 1)
	 *
	 */
	public String getSigningTime(int i) {
		List list = getSigningTimes();

		// An out-of-range index returns null rather than throwing.
		if(i>=0 && i<list.size())
			return (String )list.get(i);

		return null;
	}

	/*
	 *
	 * get Signing time list
	 *
	 */
	public List getSigningTimes() {
		List l = new ArrayList();

	    if (this.inputData == null)
	    	return l;

	    try {
	    	ByteArrayInputStream is = new ByteArrayInputStream(inputData);
	        BERDecoder dec = new BERDecoder(is);
	        //
	        ContentInfo env = new ContentInfo();
	        env.decode(dec);

	        PKCS7ManageCert info = new PKCS7ManageCert();
	        PKCS7RSAKey manage = new PKCS7RSAKey();

	        signedData = (SignedData) env.getContent();

	        // Version 255 data always yields an empty list, whether or not verifyPalm succeeds.
	        // Only the log level differs.
	        if (signedData.getVersion() == 255)
	        {
	        	if(verifyPalm(signedData)) {
	        		INISAFECore.CoreLogger(4, decodeString(stringTable[94], decodeKey | 0x108, -14520));
	        		return l;
	        	} else {
	         		INISAFECore.CoreLogger(1, decodeString(stringTable[542], 2085, -14520));
	        		return l;
	        	}
	        } else {
	        	VerifyingSigner signer[] = signedData.verify(manage);
	        	INISAFECore.CoreLogger(4,decodeString(stringTable[133], 1667, -14520) + signer.length + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));

	        	for(int i=0;i<signer.length;i++)
	        	{
	        		Date date = signer[i].getSigningTime();
	    		    SimpleDateFormat formatter = new java.text.SimpleDateFormat ( decodeString(stringTable[75], stringTable[75] | 0x765, decodeKey | 0xffffc70b) );

	        		// Signers without a signing time are skipped, so list indexes can differ from
	        		// signer positions.
	        		if(date!=null)
	        		{
	        			l.add(formatter.format(date));
	        		}
	        	}

	        }
	    } catch (ASN1Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException ice = new INICoreException(e);
			ice.setErrorCode(decodeString(stringTable[135], 2795, -14523));
	    } catch (INICoreException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException ice = new INICoreException(e);
			ice.setErrorCode(decodeString(stringTable[135], stringTable[135] | 0x709, -14523));
	    } catch(Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException ice = new INICoreException(e);
			ice.setErrorCode(decodeString(stringTable[135], 2547, -14523));
	    }

	    return l;
	}

	/*
	 *
	 * get SignatureData
	 *
	 */
	public byte[] getSimpleSignatureData() {
	    return simpleSignatureData;
	}

	/*
	 *
	 * get unauthenticated attribute values
	 *
	 */
	public HashMap getUnauthenticateAttributeValue() {
	    return (HashMap)attributeMap;
	}

	/*
	 *
	 * get UnAuthentedAttributes from SignedData
	 *
	 */
	public byte[] getUnauthenticateAttributes() {
	    return timestampAttribute;
	}

	/**
	 * Both values are static, so they are shared by all instances.
	 */
	public byte[] get_envelopedDataIVdata() {
		return cachedBytes;
	}

	public javax.crypto.SecretKey get_envelopedDataSKdata() {
		return secretKey;
	}

	public byte[] getbyteData()
	{
	  return (byte[])((Data) signedData.getContentInfo().getContent()).getRawContent();
	}

	/**
	 * Takes Base64 text and returns Base64 text.
	 */
	public String removeContentType(String encrypted_content) throws Exception {
		byte[] rtb_encrypted_content = Base64Util.decode(encrypted_content.getBytes());
		rtb_encrypted_content = removeContentType(rtb_encrypted_content);

		rtb_encrypted_content = com.lordara.core.util.Base64Util.encode(rtb_encrypted_content);
		return new String(rtb_encrypted_content);
	}

	public byte[] removeContentType(byte[] encrypted_content) throws Exception {
		try {
			// Unlike envelop_removeContentType, this decodes with DERDecoder, not BERDecoder.
			DERDecoder rtb_in = new DERDecoder(encrypted_content);
			ContentInfo contentinfo = new ContentInfo();
			contentinfo.decode(rtb_in);

			SignedData rtb_signed =(SignedData)contentinfo.getContent();
			DEREncoder rtb_out = new DEREncoder();

			rtb_signed.encode(rtb_out);

			return rtb_out.toByteArray();
		} catch (Exception e) {
			String MSG = decodeString(stringTable[0] - 1, 1963, -14520)
					+ Hex.dumpHex(encrypted_content) + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]);
			INISAFECore.CoreLogger(1, MSG);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw e;
		}
	}

	public byte[] setAuthentedAttributes(byte provideData[], String signingTime, String hashAlgorithm) {
		SignerInfo signerInfo = new SignerInfo();
		com.lordara.core.crypto.INIMessageDigest m = new com.lordara.core.crypto.INIMessageDigest();
		byte[] digest = null;

        // Each attribute step logs and continues on failure, so the result can lack a digest or
        // signing time. If encoding fails, null is returned.
        try {
        	digest = m.doDigest(provideData, hashAlgorithm);
        	signerInfo.setAttrMessageDigest(digest);
        } catch(Exception e) {
            INISAFECore.CoreLogger(1, decodeString(-stringTable[1353], 1132, -14517) + Hex.dumpHex(provideData) + decodeString(stringTable[47], decodeKey | 0xaa9, -stringTable[805])+hashAlgorithm+decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
        }

		try {
			Date date;
			if (signingTime!=null && !signingTime.equals("")) {
				// The signing time is Base64 text of decimal seconds since the epoch and must fit
				// an int. The cast to long comes before multiplying by 1000: 2,000,000,000 * 1000
				// would overflow int, but as a long it gives 2,000,000,000,000 ms.
				int i = Integer.parseInt(new String (Base64Util.decode(signingTime.getBytes())));
				date = new Date((long) i * 1000L);
			} else {
				date = new Date();
			}

			signerInfo.setSigningTime(date);
		} catch (NumberFormatException e) {
			INISAFECore.CoreLogger(1, decodeString(-stringTable[81], 3300, decodeKey | 0x668)
					+ signingTime + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    } catch (IOException e) {
	    	INISAFECore.CoreLogger(1, decodeString(-stringTable[81], 3300, decodeKey | 0x668)
	    			+ signingTime + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    } catch (PKCS7Exception e) {
	    	INISAFECore.CoreLogger( 1, decodeString(stringTable[139], decodeKey | 0x483, -14555)
		            + signingTime + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
	    	LogUtil.writeStackTrace( INISAFECore.CoreLogger, e );
	    }

	    try {
			signerInfo.setAttrContentType(new Data().getType());
		} catch (PKCS7Exception e) {
			INISAFECore.CoreLogger(1, decodeString(stringTable[145], decodeKey | 0x121, -stringTable[439]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		byte encoded[] = null;
		try {
			encoded = signerInfo.getDERAuthAttrs();

		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, decodeString(stringTable[210], decodeKey | 0xbe0, -14523));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return encoded;
	}

	public void setProperty(String key, String value) {
		String rtb_str = key + decodeString(stringTable[98], stringTable[98] | 0x33d, -14501) + value;
		// The separator goes only between entries, never before the first one.
		if (attributeBuffer.length() > 0)
		{
			attributeBuffer.append(decodeString(stringTable[98], stringTable[98] | 0x22f, -14478));
		}
	    attributeBuffer.append(rtb_str);
	}

	public void setSignedData(byte[] sign){
	    this.inputData = sign;
	}

	public void setVersion(int version)
	{
	  this.version = version;
	}

	public String sign(X509Certificate cert, byte provideData[], String nounceString, String content_charset, String converter_charset, String plain_base64_yn) throws Exception {
		return this.sign(cert,provideData,nounceString,content_charset,converter_charset,plain_base64_yn,false);
	}

	/**
	 * This modifies the SignedData inside datByte in place. Because env holds that object,
	 * re-encoding env picks up the changes. The result is Base64 DER, optionally without the
	 * ContentInfo wrapper.
	 */
	public String sign(X509Certificate certVal, byte datByte[], String nounceString, String content_charset, String converter_charset, String plain_base64_yn, boolean is_removeContentType) throws Exception {
		SignedData data;
		ContentInfo env;
		try {
			BERDecoder d = new BERDecoder(datByte);
			//
			env = new ContentInfo();
			env.decode(d);

			// get Content Object(SignedData)
			data = (SignedData) env.getContent();
		} catch(Exception e) {
			INISAFECore.CoreLogger(1, decodeString(stringTable[145], stringTable[145] | 0xb88, -14520));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(decodeString(stringTable[1924], 2625, decodeKey | 0xffffc723));
		}

		// set Data
		byte[] rtb_byte = null;
		try {
				Data data_content = (Data)data.getContent();
				if(data_content != null){
					rtb_byte = data_content.getRawContent();
				}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// With no existing content, nounceString becomes the content, encoded with
		// converter_charset or the platform default.
		if ( rtb_byte == null || rtb_byte.length == 0 ) {
			String sourceData = nounceString;
			byte sourceByte[] = null;
			if(converter_charset!=null && !converter_charset.equals("")) {
				sourceByte = sourceData.getBytes(converter_charset);
			} else {
				sourceByte = sourceData.getBytes();
			}

			if(sourceByte == null) {
				sourceByte = new byte[0];
			}

			Data data_content = new Data(sourceByte);
			data.setContent(data_content);
		} else {
			String sourceData = null;
			// converter_charset decodes the content unless it is empty or equal to
			// plain_base64_yn. In that case plain_base64_yn is used as a charset name if it is
			// non-empty, and the platform default otherwise.
			if ( converter_charset != null && !converter_charset.equals("") && (plain_base64_yn == null || !plain_base64_yn.equals(converter_charset))) {
				if(converter_charset!=null && !converter_charset.equals(""))
					sourceData = new String(rtb_byte, converter_charset);
			} else {
				if(plain_base64_yn!=null && !plain_base64_yn.equals(""))
					sourceData = new String(rtb_byte, plain_base64_yn);
				else
					sourceData = new String(rtb_byte);
			}
			// The decoded content text is kept here. getPlainTextinSignedData returns it.
			signingTime = sourceData;
		}

		//set certificate
		byte[] bytePublicKey;
		byte[] byteCertPublicKey = certVal.getPublicKey().getEncoded();
		PublicKeyInfo pki = new PublicKeyInfo(byteCertPublicKey);
		bytePublicKey = pki.getPublicKeyAsByteArray();

		String hashgd = new String(com.lordara.core.util.Base64Util.encode(bytePublicKey));
		Vector certList = data.getCertificatesAsVector();
		// auth Cert Check
		if (certList == null || certList.size() == 0)
		{
			data.addCertificate(certVal);
		}
		byte[] encoded = null;
		DEREncoder encoder = new DEREncoder();
		env.encode(encoder);

		encoded = encoder.toByteArray();

		String returnedString;
		if (is_removeContentType)
		{
			byte[] result = removeContentType(encoded);
			returnedString = new String(com.lordara.core.util.Base64Util.encode(result));
		} else {

			returnedString = new String(com.lordara.core.util.Base64Util.encode(encoded));
		}

		return returnedString;
	}

}
