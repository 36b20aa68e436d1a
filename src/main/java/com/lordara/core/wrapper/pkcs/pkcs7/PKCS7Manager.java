package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.PKCS7Exception;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SignerInfo;
import com.lordara.pkcs.pkcs7.SigningSigner;
import com.lordara.pkcs.pkcs7.VerifyingSigner;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import javax.crypto.SecretKey;

/**
* PKCS7 데이터 처리를 위한 기능 제공.
* 
* <p/>
* SignedData생성 및 검증과 SignerInfo의 UnAuthenticatedAttribute에 값을 저장하고 가져오기
* 위한 기능 제공.
*/
public class PKCS7Manager {

  private byte[] simpleSignatureData = null;

  private byte[] signature = null;

  private String signingTime = null;

  private byte[] privateKeyR = null;

  private byte[] timestampAttribute = null;

  private byte[] buffer = null;

  /* attribute map for verification */
  private HashMap attributeMap = null;

  /* UnAuthenticatedAttribute 값을 넣을 buffer. */
  private StringBuffer attributeBuffer = new StringBuffer();

  /* decoding key */
  private static int decodeKey = 20;
  /**
   * These fields are static, so they are shared by every instance and thread.
   */
  private static byte[] cachedBytes = null;
  private static SecretKey secretKey = null;
  
  private byte[] inputData;

  /** SignedData */
  private SignedData signedData;

  /** SignedData 및 SigningSigner 버전 */
  private int version = 1;
  
  /**
   * Produces size+1 characters, reading size table entries that start at offset+4; for example,
   * size 2 and offset 10 read entries 14 and 15 and yield 3 characters. Each character after the
   * first is the previous one minus the table entry plus 9.
   */
  private static String decodeString(int size, int offset, int key) {

    int dd = offset + 4;
    short[] keyedArray = encodedTable;
    int length = size + 1;
    int lk = -14440 - key;
    char[] sb = new char[length];
    int last = length - 1;
    int ds = 0;

    if (keyedArray == null) {
      dd++;
      lk = last - lk + 9;
    }

    while (true) {
      sb[ds] = (char) lk;
      if (ds == last) {
        return new String(sb);
      }
      short delta = keyedArray[dd];
      ds++;
      dd++;
      lk = lk - delta + 9;
    }
  }
  
  /**
   * 프로퍼티 형태로 저장된 문자열 처리를 위한 프로퍼티 타입 데이터.
   */
  private Properties dataProperties;

  /**
   * SignerInfo의 발급자 및 일련번호와 일치하는 인증서를 검색한다.
   * 
   * @param e certificates to be searched
   * @param signerInfo current SignerInfo being verified
   * @return x509 certificate object
   */
  private static X509Certificate findCertificate(Enumeration e, SignerInfo signerInfo) {

    IssuerAndSerialNumber issuerAndSerialNumber = signerInfo.getIssuerAndSerialNumber();

    while (e.hasMoreElements()) {
      X509Certificate xCert = (X509Certificate) e.nextElement();

      IssuerAndSerialNumber ins = new IssuerAndSerialNumber();

      ins.set(xCert);

      if (ins.equals(issuerAndSerialNumber)) {
        return xCert;
      }
    }
    return null;
  }

  /**
   * 일련번호가 같고 발급자 DN에 지정된 이름의 모든 항목을 포함하는 인증서를 찾는다.
   */
  private static X509Certificate findIssuerCertificate(X509Certificate[] xCert,
      IssuerAndSerialNumber ins) throws Exception {
    if (xCert == null || ins == null) return null;

    try {
      String[] token;
      BigInteger bi = ins.getSerialNumber();

      INISAFECore.CoreLogger(4,
          decodeString(encodedTable[7], 358, -14555) + (bi));

      Name name = ins.getName();

      INISAFECore.CoreLogger(4,
          decodeString(encodedTable[114], 2538, -14545) + name);

      String nameString = name.toString();
      short separator = encodedTable[98];
      token = nameString.split(
          decodeString(separator, separator | 0x2ab, -14484));

      for (int i = 0; i < xCert.length; i++) {

        if (xCert[i].getSerialNumber().equals(bi)) {
          String issuerDN = xCert[i].getIssuerDN().toString();

          /* IssuerDN */
          int j = 0;
          for (; j < token.length; j++) {

            if (issuerDN.indexOf(token[j]) < 0) break;

          }

          // j reaches token.length only when no component was missing.
          if (j == token.length) return xCert[i];

        }
      }

    } catch (Exception e) {
      INISAFECore
          .CoreLogger(1, decodeString(
              encodedTable[883], 2693, -14520));
      LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
      throw new Exception(decodeString(encodedTable[122], 2226,
          (decodeKey|0xffffc723)) + e.toString());
    }
    
    return null;
  }

  /**
   * 데이터를 프로퍼티타입으로 처리하는 메서드.
   * 
   * @return properties object
   * @throws INICoreException
   */
  private Properties parseData() throws INICoreException {
    // This is reset on every call, so a null return still discards earlier parsed properties.
    dataProperties = new Properties();

    if (getData() == null || getData().trim() == "") return null;

    // With neither separator present, the data is only trial-decoded and null is returned.
    if (getData().indexOf(
        decodeString(encodedTable[98], encodedTable[98] | 0x33d, -14501)) < 0
        && getData().indexOf(
            decodeString(encodedTable[98], encodedTable[98] | 0x22f, -14478)) < 0) {

      try {
        URLDecoder.decode(getData());
      } catch (Exception e) {
        INISAFECore.CoreLogger(1,
            decodeString(encodedTable[872], 683, -14520)
                + getData()
                + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
        getData();
      }

      return null;
    } else if (getData().indexOf(
        decodeString(encodedTable[98], encodedTable[98] | 0x33d, -14501)) > 0
        && getData().indexOf(
            decodeString(encodedTable[98], encodedTable[98] | 0x22f, -14478)) < 0) {

      try {
        StringTokenizer tp = new StringTokenizer(URLDecoder
            .decode(getData()), decodeString(encodedTable[98], encodedTable[98] | 0x33d, -14501));
        if (tp.hasMoreTokens()) {
          dataProperties.setProperty(tp.nextToken(), tp.nextToken());
        }
      } catch (Exception e) {
        INISAFECore.CoreLogger(1,
            decodeString(encodedTable[264], (decodeKey|0x701), -14520)
                + getData()
                + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
        getData();
      }
      return null;
    }

    new URLDecoder();
    try {
      StringTokenizer st = new StringTokenizer(getData(),
          decodeString(encodedTable[98], encodedTable[98] | 0x22f, -14478));

      String keyAndData = "";

      while (st.hasMoreTokens()) {
        // Each piece must have a key, while the value may be missing and becomes "".
        java.util.StringTokenizer tk1 = new java.util.StringTokenizer(st.nextToken(),
            decodeString(encodedTable[98], encodedTable[98] | 0x33d, -14501));
        if (!tk1.hasMoreTokens()) {
          INISAFECore.CoreLogger(1, decodeString(
              encodedTable[133], -encodedTable[186], -encodedTable[439]));
          throw new Exception(decodeString(encodedTable[133],
              -encodedTable[186], -encodedTable[439]));
        }

        String key = tk1.nextToken();
        String data = "";

        if (tk1.hasMoreTokens()) {
          data = tk1.nextToken();
        }

        // A decode failure returns null even if earlier pairs were already parsed.
        try {
          key = URLDecoder.decode(key);
          data = URLDecoder.decode(data);
        } catch (Exception e) {
          INISAFECore.CoreLogger(1, decodeString(
              -encodedTable[255], 1454, -14525));
          LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

          return null;
        }

        keyAndData = keyAndData
            + key
            + decodeString(encodedTable[98], encodedTable[98] | 0x33d, -14501) + data
            + decodeString(encodedTable[98], encodedTable[98] | 0x22f, -14478);

        // Repeated keys keep all values, joined in arrival order by the separator also used in
        // findIssuerCertificate.
        if (dataProperties.containsKey(key)) {
          String tempData = dataProperties.getProperty(key);
          tempData = tempData + decodeString(encodedTable[98], encodedTable[98] | 0x2ab, -14484)
              + data;

          dataProperties.setProperty(key, tempData);
        } else {
          dataProperties.setProperty(key, data);
        }
      }

      // This drops the trailing separator. With no tokens the string is empty, substring throws,
      // and the general catch turns it into INICoreException.
      keyAndData = keyAndData.substring(0, keyAndData.length() - 1);
    } catch (INICoreException ie) {
      INISAFECore.CoreLogger(1,
          decodeString(encodedTable[264], (decodeKey|0x701), -14520) + getData() +
          decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
      LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);

      INICoreException te = new INICoreException(ie);
      te.setErrorCode(decodeString(encodedTable[135], 1485, -14523));
      throw te;
    } catch (Exception e) {
      INISAFECore.CoreLogger(1,
          decodeString(encodedTable[264], (decodeKey|0x701), -14520) + getData() +
          decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
      LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

      INICoreException te = new INICoreException(e);
      te.setErrorCode(decodeString(encodedTable[135], 2547, -14523));
      throw te;
    }

    return dataProperties;
  }

  /**
   * SignerInfo의 속성값을 사용할수 있도록 처리한다.
   * 
   * @param verifyingSigners VerifyingSigner's array included in SignedData
   */
  private void loadAttributes(VerifyingSigner[] verifyingSigners)
      throws PKCS7Exception {
    byte[] attrValue, timestampAttrValue;

    // Only the first signer's attributes are read. An empty array throws
    // ArrayIndexOutOfBoundsException.
    SignerInfo si = verifyingSigners[0].getSignerInfo();
    attrValue = si.getUnauthenticatedAttributeValue(
        decodeString(encodedTable[46], 3213, -14489));

    // privateKeyR and timestampAttribute are not cleared when their attribute is absent, so values
    // from an earlier call stay in place.
    if (attrValue != null) {
      privateKeyR = doCipherAttribute(attrValue, si.getSigningTime(), 2);
    }

    timestampAttrValue = si
        .getUnauthenticatedAttributeValue(decodeString(encodedTable[46],
            3194, -14489));
    if (timestampAttrValue != null) {

      timestampAttribute = doCipherAttribute(timestampAttrValue, si
          .getSigningTime(), 2);
    }

    // The second pair of attribute names is tried only when neither of the first pair is present.
    if (attrValue == null && timestampAttrValue == null) {
      attrValue = si.getUnauthenticatedAttributeValue(decodeString(
          encodedTable[46], 3175, -14489));

      if (attrValue != null) {
        privateKeyR = doCipherAttributeWithWizvera(attrValue, si
            .getSigningTime(), 2);
      }

      timestampAttrValue = si.getUnauthenticatedAttributeValue(decodeString(
          encodedTable[46], 3281, -14489));
      if (timestampAttrValue != null) {

        timestampAttribute = doCipherAttributeWithWizvera(timestampAttrValue,
            si.getSigningTime(), 2);
      }
    }
    // This map is replaced on every call and stays empty without a timestamp attribute.
    attributeMap = new HashMap();

    if (timestampAttribute != null) {
      String data = new String(timestampAttribute);

      // The content is '&'-separated 'key=value' pairs; a later duplicate key overwrites an
      // earlier one.
      String[] attrData = StringUtil.split(data, '&');
      for (int i = 0; i < attrData.length; i++) {
        String[] tempAttr = StringUtil.split(attrData[i], '=');
        attributeMap.put(tempAttr[0], tempAttr[1]);
      }
    }
  }

  /**
   * Encodes ContentInfo object and encodes into BASE64
   */
  private static byte[] encodeContent(ContentInfo contentInfo) {
    SignedData sd = (SignedData) contentInfo.getContent();

    /* encode into DER */
    DEREncoder derEncoder = new DEREncoder();

    try {
      // The DER output is not used. Only the exception side is observed.
      sd.encode(derEncoder, true);
    } catch (ASN1Exception ex) {
      ex.printStackTrace();
    }

    byte[] encoded_bytes = null;

    /* re-encode SignedData object for SignedData format */
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    BEREncoder enc = new BEREncoder(bos);
    ContentInfo si = new ContentInfo();

    si.setContent(sd);

    try {
      si.encode(enc);
    } catch (ASN1Exception ex) {
      ex.printStackTrace();
    }

    try {
      ByteArrayOutputStream bo = (ByteArrayOutputStream) enc.getOutputStream();
      encoded_bytes = Base64Util.encode(bo.toByteArray());
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    return encoded_bytes;
  }

  /**
   * 지정된 서명데이터, 인증서, 개인키 데이터를 이용하여 SignedData 생성한다.
   * 
   * @param certFile path of the certificate file, or null to use certificate
   * @param certificate certificate to be used to sign data in
   *      byte-array format
   * @param keyFile path of the private key file, or null to use privateKey
   * @param privateKey private key to be used to sign data in
   *      byte-array format
   * @param password password of the private key
   * @param inputData user data to be included in the
   *      SignedData in byte-array format
   * @param digestAlgorithm digest algorithm name
   * @param signatureAlgorithm signature algorithm name
   * @param signingTime BASE64 encoded signing time in seconds, or null/empty for the current time
   * @return DER encoded SignedData
   * @throws Exception
   */
  private byte[] createSignature(String certFile, byte[] certificate,
      String keyFile, byte[] privateKey, String password, byte[] inputData,
      String digestAlgorithm, String signatureAlgorithm, String signingTime)
      throws Exception {

    byte[] signed_bytes = null; // signature data

    X509Certificate xCert = null;
    PrivateKey pKey = null;
    ByteArrayOutputStream bos = null;

    try {

      // A file path takes precedence over the byte array, both for the certificate and for the
      // key.
      if (certFile != null) xCert = x509CertificateInfo.loadCertificateFromFile(certFile);
      else xCert = x509CertificateInfo.loadCertificate(certificate);

      if (keyFile != null) pKey = INIHandlerKeyPair.loadPrivateKey(keyFile,
          password);
      else pKey = INIHandlerKeyPair.loadPrivateKey(privateKey, password);
      // This value is stored encrypted in the first unauthenticated attribute, and loadAttributes
      // recovers it into privateKeyR.
      byte[] v = INIHandlerKeyPair.getVIDRandom(pKey, false);

      bos = new ByteArrayOutputStream();


      AlgorithmID digestAlgorithmID = new AlgorithmID(digestAlgorithm, null);

      /*
       * PKCS#7 Signed Data에 포함될 데이터. 전자서명을 포함하지 않은 원래 메시지
       */
      Data dataToSign = new Data();

      dataToSign.setContent(inputData);

      /* 서명을 위한 SigingSigner 객체 생성  */
      SigningSigner signer = new SigningSigner();

      // The same version is used for the signer and for SignedData.
      signer.setVersion(version);
      signer.setSigningKey(pKey, xCert);
      signer.setDigestAlgorithm(digestAlgorithmID);
      Date signingDate = null;
      if(signingTime != null && !(signingTime.equals(""))){
    	  // The decoded text must parse as an int, so the limit is 2147483647 seconds. Widening to
    	  // long before multiplying by 1000L keeps the milliseconds from overflowing; "1700000000"
    	  // becomes 1700000000000 ms.
    	  long signTimeLong = (long)Integer.parseInt((new String(Base64Util.decode(signingTime.getBytes())))) * 1000L;
    	  signingDate = new Date(signTimeLong);
      }else{
    	  signingDate = new Date(); /* signing Date 설정 */
      }
      signer.setSigningTime(signingDate);
      SignerInfo signerInfo = signer.getSignerInfo();
      // Mode 1 encrypts using signingDate. loadAttributes decrypts with mode 2 and the SignerInfo
      // signing time, so the same date must go to both setSigningTime and this call.
      byte[] signingData = doCipherAttribute(v, signingDate, 1);
      /* attribute of signerInfo에 v값 암호화 된걸 set */
      signerInfo.setUnauthenticatedAttributeValue(
          decodeString(encodedTable[46], 3213, -14489), signingData);

      // The second attribute is written only when something was added to attributeBuffer.
      if (attributeBuffer.length() > 0) {
        signingData = doCipherAttribute(attributeBuffer.toString().getBytes(),
            signingDate, 1);
        signerInfo.setUnauthenticatedAttributeValue(decodeString(
            encodedTable[46], 3194, -14489), signingData);
      }

      SigningSigner[] signers = { signer };

      SignedData signedData = new SignedData();

      signedData.setVersion(version);

      signedData.addMessageDigestAlgorithm(digestAlgorithmID);

      signedData.setContent(dataToSign);

      signedData.sign(signers, signatureAlgorithm);
      ContentInfo contentInfo = new ContentInfo();

      contentInfo.setContent(signedData);


      DEREncoder encoder = new DEREncoder();

      contentInfo.encode(encoder);

      signed_bytes = encoder.toByteArray();
      
      // The result is also kept on the instance, besides being returned.
      setSignedData(signed_bytes);
    } catch (ASN1Exception e) {
      String s1 = decodeString(-encodedTable[255], 397, decodeKey|0xffffc743);

      String s2 = Hex.dumpHex(xCert.getEncoded());
      String s3 = decodeString(encodedTable[75], (decodeKey|0x689), -encodedTable[805]);
      String s4 = decodeString(encodedTable[105], 2114, -14552);
      String s5 = Hex.dumpHex(inputData);
      String s6 = decodeString(encodedTable[87], 2760, -encodedTable[805]);
      String s7 = decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]);

      // The password is never logged, only "****". The certificate, input data and digest name are
      // dumped.
      INISAFECore.CoreLogger(1, s1 + s2 + s3 + "****"
          + s4 + s5 + s6 + digestAlgorithm + s7);

      INICoreException te = new INICoreException(e);
      te.setErrorCode(decodeString(encodedTable[135], 2795, -14523));
      throw te;
    } catch (Exception e) {
      String s1 = "";
      // xCert may still be null if loading failed, so a fixed text replaces the hex dump.
      if (xCert != null) s1 = decodeString(encodedTable[367], (encodedTable[63]-1), -14520) +
          Hex.dumpHex(xCert.getEncoded());
      else s1 = decodeString(encodedTable[367], (encodedTable[63]-1), -14520) +
          decodeString(encodedTable[121], (decodeKey|0xac2), -14550);

      String s2 = "";
      // Only whether the key loaded is reported, never its content.
      if (pKey != null) s2 = s1 + decodeString(encodedTable[93], (encodedTable[93]|0x1c2), -encodedTable[805]) +
          "****";
      else s2 = s1 + decodeString(decodeKey, encodedTable[0], -encodedTable[805]);

      String s3 = decodeString(encodedTable[75], (decodeKey|0x689), -encodedTable[805]);
      String s4 = decodeString(encodedTable[105], 2114, -14552);
      String s5 = Hex.dumpHex(inputData);
      String s6 = decodeString(encodedTable[87], 2760, -encodedTable[805]);
      String s7 = decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]);

      INISAFECore.CoreLogger(1, s2 + s3 + "****" + s4
          + s5 + s6 + digestAlgorithm + s7);
      LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

      INICoreException te = new INICoreException(e);
      te.setErrorCode(decodeString(encodedTable[135], 2547, -14523));
      throw te;
    } finally {
      try {
        // This stream is never written to. Close errors are ignored.
        bos.close();
      } catch (Exception e) {
      }
    }

    return signed_bytes;
  }

  /**
   * contentType 값을 추가하는 함수.
   * 
   * @param base64Data base64 encoded SignedData
   * @return BASE64 encoded ContentInfo with contentType value
   * @throws Exception
   */
  public String addContentType(String base64Data) throws Exception {
    // Base64 in and out around the byte-array overload.
    return new String(Base64Util
        .encode(addContentType(
            Base64Util.decode(base64Data.getBytes()))));

  }

  /**
   * contentType 값을 추가하는 함수.
   * 
   * @param decoded_signed_data byte array decoded from BASE64 encoded SignedData
   * @return byte array with contentType value
   * @throws Exception
   */
  public byte[] addContentType(byte[] decoded_signed_data) throws Exception {
    SignedData sd = null;

    try {
      // Any decode failure is logged with a hex dump and becomes IllegalArgumentException, so
      // callers get no checked exception for bad input.
      DERDecoder d = new DERDecoder(decoded_signed_data);
      sd = new SignedData();
      sd.decode(d);
    } catch (Exception e) {
      INISAFECore.CoreLogger(1, decodeString(
          encodedTable[789], 914, 6544) +
          Hex.dumpHex(decoded_signed_data)
          + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
      LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

      throw new IllegalArgumentException(decodeString(encodedTable[264],
          623, (decodeKey|0xffffc743)));
    }

    byte[] encoded_bytes = null;
    ByteArrayOutputStream bos = null;

    try {
      bos = new ByteArrayOutputStream();
      // The result is BER-encoded, unlike the DER used in createSignature.
      BEREncoder enc = new BEREncoder(bos);
      ContentInfo si = new ContentInfo();

      si.setContent(sd);
      si.encode(enc);

      encoded_bytes = bos.toByteArray();
    } finally {
      if (bos != null) bos.close();
    }

    return encoded_bytes;
  }

  /**
   * 문자열 문서를 바이트 배열로 변환하여 서명한다.
   * 
   * @param certPath path of the certificate file
   * @param keyPath path of the private key file
   * @param keyPassword password of the private key
   * @param content 문서
   * @return SignedData의 바이너리 형태
   * @throws INICoreException
   */
  public byte[] addSign(String certPath, String keyPath, String keyPassword,
      String content) throws INICoreException {
    // getBytes() uses the JVM default charset, so the signed bytes for the same text depend on the
    // platform encoding.
    return addSign(certPath, keyPath, keyPassword, content.getBytes());
  }
}
