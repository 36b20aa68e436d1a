/*
 * Signs and verifies PKCS#7 SignedData, adds or strips its ContentInfo wrapper, and seals and
 * opens EnvelopedData through the com.lordara ASN.1 and PKCS#7 classes. Signing paths load a
 * certificate and private key, wrap the content in Data, sign with SigningSigner, DER-encode a
 * ContentInfo and record the bytes with setSignedData. Verify paths BER-decode a ContentInfo and
 * send version 255 to verifyPalm. Other versions go through SignedData.verify, which caches the
 * signature, the simple signature data and, optionally, the decrypted unauthenticated attributes.
 * doCipherAttribute encrypts those attributes under a key and IV derived from the signing time.
 * Getters report only what the latest call left in the instance's unsynchronized fields.
 */
package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.Time;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.EnvelopedData;
import com.lordara.pkcs.pkcs7.PKCS7Exception;
import com.lordara.pkcs.pkcs7.PKCS7ManageCert;
import com.lordara.pkcs.pkcs7.PKCS7RSAKey;
import com.lordara.pkcs.pkcs7.RecipientInfo;
import com.lordara.pkcs.pkcs7.Sealer;
import com.lordara.pkcs.pkcs7.SignedAndEnvelopedData;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SignerInfo;
import com.lordara.pkcs.pkcs7.SigningSigner;
import com.lordara.pkcs.pkcs7.VerifyingSigner;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
* PKCS7 데이터 처리를 위한 기능 제공.
* 
* <p/>
* SignedData생성 및 검증과 SignerInfo의 UnAuthenticatedAttribute에 값을 저장하고 가져오기
* 위한 기능 제공.
*/
public class PKCS7Manager {

  /**
   * Filled from the first VerifyingSigner by authVerify and by the byte-array verify overloads.
   * verify(byte[], String) sets it before checking results; the others set it only once every
   * signer has passed. getSimpleSignatureData returns it unchanged.
   */
  private byte[] simpleSignatureData = null;

  /**
   * Signature of the last signer that verified. Each passing signer overwrites it, so with several
   * signers the final one's remains. A failing signer returns before writing, so the value from an
   * earlier call stays in place.
   */
  private byte[] signature = null;

  /**
   * Holds the content text that sign(X509Certificate, byte[], String, ...) decodes from an already
   * filled SignedData, using the charset it picks. getPlainTextinSignedData returns it, and no
   * other method writes it.
   */
  private String signingTime = null;

  /**
   * Plain bytes of the first unauthenticated attribute, decrypted by loadAttributes with mode 2;
   * getPrivatekeyR hands them out Base64-encoded. loadAttributes assigns it only when that
   * attribute is found, so a missing attribute leaves the value from an earlier call.
   */
  private byte[] privateKeyR = null;

  /**
   * Decrypted bytes of the second unauthenticated attribute, the one createSignature and authSign
   * fill from attributeBuffer. loadAttributes splits it into attributeMap, and
   * getUnauthenticateAttributes returns it raw.
   */
  private byte[] timestampAttribute = null;

  /**
   * Base64 text of the re-wrapped ContentInfo built by encodeContent. authVerify and
   * verify(byte[], true) set it, and authVerify clears it first, so a failed run leaves null for
   * getPKCS7SignedData.
   */
  private byte[] buffer = null;

  /* attribute map for verification */
  private HashMap attributeMap = null;

  /* UnAuthenticatedAttribute 값을 넣을 buffer. */
  private StringBuffer attributeBuffer = new StringBuffer();

  /* decoding key */
  private static int decodeKey = 20;
  /**
   * The string table read by decodeString. It is declared and left null, so
   * every hidden string fails with NullPointerException where it is first read.
   */
  private static short[] encodedTable;
  /* Other names for encodedTable, read by the methods further down. */
  private static short[] stringTable = encodedTable;
  private static short[] stringKeys = encodedTable;
  /**
   * Static, so one value is shared by every instance: the IV octet string that the last
   * envelop_decrypt call on any instance took from the content encryption algorithm parameters.
   * get_envelopedDataIVdata reads it.
   */
  private static byte[] cachedBytes = null;
  /**
   * Static secret key rebuilt from the first recipient's raw key by envelop_decrypt. Like
   * cachedBytes, it is overwritten by whichever instance decrypts last; get_envelopedDataSKdata
   * returns it.
   */
  private static SecretKey secretKey = null;
  
  /**
   * Encoded SignedData this instance last received or produced. The verify paths store their
   * input, and the signing paths store their DER output through setSignedData. getSignedData,
   * getSigningTimes, getSignatureObject and getSignedDataToPem all read it.
   */
  private byte[] inputData;

  /** SignedData */
  private SignedData signedData;

  /** SignedData 및 SigningSigner 버전 */
  private int version = 1;

  /**
   * SignedData decoded by addUnauthenticatedAttributes. The SignerInfo edited there belongs to
   * this object, which is then re-encoded as the result.
   */
  private SignedData parsedSignedData;

  private static byte[] sharedBytes = null;

  private String resultText = null;
  
  /**
   * Builds a string of size + 1 chars from encodedTable. The first char is -14440 minus key, and
   * each following char is the previous one minus the next table entry plus 9. Entries are read
   * upward from index offset + 4, so the three integers at a call site fully determine the text.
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

    // Each char is written before the end test, so the loop reads exactly size table entries for
    // size + 1 chars; with size 0 it returns one char without reading the table.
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
   * Passes its arguments through unchanged, so decryptString and decodeString give identical
   * results for identical arguments; the later methods simply call this name.
   */
  private static String decryptString(int size, int offset, int key) {
    return decodeString(size, offset, key);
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

    // Builds an IssuerAndSerialNumber from each candidate certificate and compares it with the
    // signer's, returning the first match, or null once the enumeration runs out. The enumeration
    // is consumed, so callers pass a fresh one from getCertificates each time.
    IssuerAndSerialNumber issuerAndSerialNumber = signerInfo.getIssuerAndSerialNumber();

    while (e.hasMoreElements()) {
      X509Certificate xCert = (X509Certificate) e.nextElement();

      IssuerAndSerialNumber ins = new IssuerAndSerialNumber();

      // set fills both the issuer name and the serial number from the certificate, so equality
      // requires both to match the SignerInfo entry.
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
    // Null inputs give null rather than an exception; verifyPalm then raises its own error for a
    // missing certificate.
    if (xCert == null || ins == null) return null;

    try {
      String[] token;
      BigInteger bi = ins.getSerialNumber();

      INISAFECore.CoreLogger(INISAFECore.DEBUG,
          decodeString(encodedTable[7], 358, -14555) + (bi));

      Name name = ins.getName();

      INISAFECore.CoreLogger(INISAFECore.DEBUG,
          decodeString(encodedTable[114], 2538, -14545) + name);

      String nameString = name.toString();
      short separator = encodedTable[98];
      // The issuer name text is cut into tokens at a separator supplied by decodeString; each
      // token is later searched for as plain substring text.
      token = nameString.split(
          decodeString(separator, separator | 0x2ab, -14484));

      for (int i = 0; i < xCert.length; i++) {

        // The serial number must match first; then j counts how many tokens occur anywhere in the
        // certificate's issuer DN string. With two tokens both present, j reaches 2, equals
        // token.length and the certificate is returned. If the second token is missing, the break
        // leaves j at 1 and the search moves on to the next certificate. The order of the
        // components and exact boundaries are not checked.
        if (xCert[i].getSerialNumber().equals(bi)) {
          String issuerDN = xCert[i].getIssuerDN().toString();

          /* IssuerDN */
          int j = 0;
          for (; j < token.length; j++) {

            if (issuerDN.indexOf(token[j]) < 0) break;

          }

          if (j == token.length) return xCert[i];

        }
      }

    } catch (Exception e) {
      // Any failure is logged with its stack trace and rethrown as a plain Exception whose message
      // ends with the cause's toString; the cause object itself is not attached.
      INISAFECore
          .CoreLogger(INISAFECore.ERROR, decodeString(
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
    // A fresh Properties is assigned before any check, so getDataProperties never reparses after
    // this call, even when it returns null. The text comes from getData, which needs signedData
    // set by a verify or parsing call first.
    dataProperties = new Properties();

    if (getData() == null || getData().trim() == "") return null;

    // Two separators from decodeString drive the format. The pair separator is the one the general
    // path splits on between entries; the key-value separator is the one it splits on inside an
    // entry. With neither present, the text is only test-decoded, null is returned and
    // dataProperties stays empty.
    if (getData().indexOf(
        decodeString(encodedTable[98], encodedTable[98] | 0x33d, -14501)) < 0
        && getData().indexOf(
            decodeString(encodedTable[98], encodedTable[98] | 0x22f, -14478)) < 0) {

      try {
        // The decoded value is discarded; the call only raises an exception for malformed escapes,
        // which the catch logs.
        URLDecoder.decode(getData());
      } catch (Exception e) {
        INISAFECore.CoreLogger(INISAFECore.ERROR,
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
        // Only the first two tokens are used. A key with nothing after the separator makes the
        // second nextToken throw NoSuchElementException, which the catch logs.
        if (tp.hasMoreTokens()) {
          dataProperties.setProperty(tp.nextToken(), tp.nextToken());
        }
      } catch (Exception e) {
        INISAFECore.CoreLogger(INISAFECore.ERROR,
            decodeString(encodedTable[264], (decodeKey|0x701), -14520)
                + getData()
                + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
        getData();
      }
      return null;
    }

    try {
      // General path: each entry between pair separators is split at the key-value separator into
      // a key and an optional value, both URL-decoded before storing.
      StringTokenizer st = new StringTokenizer(getData(),
          decodeString(encodedTable[98], encodedTable[98] | 0x22f, -14478));

      String keyAndData = "";

      while (st.hasMoreTokens()) {
        java.util.StringTokenizer tk1 = new java.util.StringTokenizer(st.nextToken(),
            decodeString(encodedTable[98], encodedTable[98] | 0x33d, -14501));
        if (!tk1.hasMoreTokens()) {
          INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(
              encodedTable[133], -encodedTable[186], -encodedTable[439]));
          throw new Exception(decodeString(encodedTable[133],
              -encodedTable[186], -encodedTable[439]));
        }

        String key = tk1.nextToken();
        String data = "";

        // An entry that has a key but no value stores an empty string for that key.
        if (tk1.hasMoreTokens()) {
          data = tk1.nextToken();
        }

        // A bad escape in any entry ends the whole parse with null, but entries stored before it
        // stay in dataProperties.
        try {
          key = URLDecoder.decode(key);
          data = URLDecoder.decode(data);
        } catch (Exception e) {
          INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(
              -encodedTable[255], 1454, -14525));
          LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

          return null;
        }

        keyAndData = keyAndData
            + key
            + decodeString(encodedTable[98], encodedTable[98] | 0x33d, -14501) + data
            + decodeString(encodedTable[98], encodedTable[98] | 0x22f, -14478);

        // A repeated key is not overwritten. Its values are joined with the same separator
        // findIssuerCertificate splits on, so two entries with one key yield one property: the
        // first value, then the separator, then the second value.
        if (dataProperties.containsKey(key)) {
          String tempData = dataProperties.getProperty(key);
          tempData = tempData + decodeString(encodedTable[98], encodedTable[98] | 0x2ab, -14484)
              + data;

          dataProperties.setProperty(key, tempData);
        } else {
          dataProperties.setProperty(key, data);
        }
      }

      keyAndData = keyAndData.substring(0, keyAndData.length() - 1);
    } catch (INICoreException ie) {
      // INICoreException and all other exceptions are wrapped separately, so each wrapper carries
      // its own error code from decodeString.
      INISAFECore.CoreLogger(INISAFECore.ERROR,
          decodeString(encodedTable[264], (decodeKey|0x701), -14520) + getData() +
          decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
      LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);

      INICoreException te = new INICoreException(ie);
      te.setErrorCode(decodeString(encodedTable[135], 1485, -14523));
      throw te;
    } catch (Exception e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,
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
    // Reads only the first signer's SignerInfo; an empty array throws
    // ArrayIndexOutOfBoundsException. Decryption is keyed by that signer's signing time, so
    // attributes come back only if it equals the time used to encrypt them.
    byte[] attrValue, timestampAttrValue;

    SignerInfo si = verifyingSigners[0].getSignerInfo();
    // This name is the attribute that createSignature and authSign fill with the encrypted
    // getVIDRandom value or KM certificate; mode 2 decrypts it.
    attrValue = si.getUnauthenticatedAttributeValue(
        decodeString(encodedTable[46], 3213, -14489));

    if (attrValue != null) {
      privateKeyR = doCipherAttribute(attrValue, si.getSigningTime(), 2);
    }

    // This name holds the encrypted setProperty text written by the signing methods.
    timestampAttrValue = si
        .getUnauthenticatedAttributeValue(decodeString(encodedTable[46],
            3194, -14489));
    if (timestampAttrValue != null) {

      timestampAttribute = doCipherAttribute(timestampAttrValue, si
          .getSigningTime(), 2);
    }

    // Only when neither attribute exists are two other names tried, and those are decrypted with
    // doCipherAttributeWithWizvera, whose key derivation differs. Fields are assigned only when an
    // attribute is present, so a missing one keeps the value from an earlier call.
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
    // The map is rebuilt on every call and filled only from timestampAttribute; null or failed
    // decryption leaves it empty.
    attributeMap = new HashMap();

    if (timestampAttribute != null) {
      String data = new String(timestampAttribute);

      // The decrypted text is split on '&' into entries and each entry on '='. The first part
      // becomes the key and the second the value.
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
    // Assumes the ContentInfo carries SignedData; any other content type fails the cast.
    SignedData sd = (SignedData) contentInfo.getContent();

    /* encode into DER */
    DEREncoder derEncoder = new DEREncoder();

    try {
      sd.encode(derEncoder, true);
    } catch (ASN1Exception ex) {
      ex.printStackTrace();
    }

    byte[] encoded_bytes = null;

    /* re-encode SignedData object for SignedData format */
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The SignedData is wrapped again in a fresh ContentInfo, BER-encoded into bos, read back
    // through the encoder's stream and Base64-encoded. The result is therefore Base64 text bytes,
    // not binary DER.
    BEREncoder enc = new BEREncoder(bos);
    ContentInfo si = new ContentInfo();

    si.setContent(sd);

    // Encoding errors are only printed. The method still returns whatever was Base64-encoded, or
    // null when the Base64 step itself failed.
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

      // A certificate path takes precedence over certificate bytes, and a key path over key bytes;
      // the byte forms are used only when the matching path is null.
      if (certFile != null) xCert = x509CertificateInfo.loadCertificateFromFile(certFile);
      else xCert = x509CertificateInfo.loadCertificate(certificate);

      if (keyFile != null) pKey = INIHandlerKeyPair.loadPrivateKey(keyFile,
          password);
      else pKey = INIHandlerKeyPair.loadPrivateKey(privateKey, password);
      // This value, taken from the loaded key, is encrypted into the first unauthenticated
      // attribute, and it is what loadAttributes later decrypts into privateKeyR.
      byte[] v = INIHandlerKeyPair.getVIDRandom(pKey, false);

      bos = new ByteArrayOutputStream();


      // Digest AlgorithmID without parameters. The same object is registered on the signer and on
      // the SignedData, so both name one digest.
      AlgorithmID digestAlgorithmID = new AlgorithmID(digestAlgorithm, null);

      /*
       * PKCS#7 Signed Data에 포함될 데이터. 전자서명을 포함하지 않은 원래 메시지
       */
      Data dataToSign = new Data();

      dataToSign.setContent(inputData);

      /* 서명을 위한 SigingSigner 객체 생성  */
      SigningSigner signer = new SigningSigner();

      // version comes from setVersion, defaults to 1, and is applied to both the signer and the
      // SignedData.
      signer.setVersion(version);
      signer.setSigningKey(pKey, xCert);
      signer.setDigestAlgorithm(digestAlgorithmID);
      Date signingDate = null;
      // signingTime is Base64 text of whole seconds since the epoch. parseInt limits it to
      // 2147483647 seconds, and the cast to long before multiplying by 1000 avoids int overflow.
      // For example, decoded text 1000 becomes Date(1000000 ms). A malformed value throws and
      // lands in the generic catch.
      if(signingTime != null && !(signingTime.equals(""))){
    	  long signTimeLong = (long)Integer.parseInt((new String(Base64Util.decode(signingTime.getBytes())))) * 1000L;
    	  signingDate = new Date(signTimeLong);
      }else{
    	  signingDate = new Date(); /* signing Date 설정 */
      }
      // The same Date feeds both the SigningTime attribute and the attribute cipher, which lets a
      // verifier rebuild the cipher key from the signing time alone.
      signer.setSigningTime(signingDate);
      SignerInfo signerInfo = signer.getSignerInfo();
      // Mode 1 encrypts; loadAttributes reverses it with mode 2 and the same signing time.
      byte[] signingData = doCipherAttribute(v, signingDate, 1);
      /* attribute of signerInfo에 v값 암호화 된걸 set */
      signerInfo.setUnauthenticatedAttributeValue(
          decodeString(encodedTable[46], 3213, -14489), signingData);

      // The second attribute appears only once setProperty has put text in attributeBuffer. The
      // buffer is never cleared, so every later signature from this instance carries all pairs set
      // so far.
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

      // signatureAlgorithm is a name that SignedData.sign interprets; the digest comes from the
      // signer configured above.
      signedData.sign(signers, signatureAlgorithm);
      ContentInfo contentInfo = new ContentInfo();

      contentInfo.setContent(signedData);


      // The DER output is stored in inputData through setSignedData before being returned, so
      // getSignedData and getSigningTimes see the new signature.
      DEREncoder encoder = new DEREncoder();

      contentInfo.encode(encoder);

      signed_bytes = encoder.toByteArray();
      
      setSignedData(signed_bytes);
    } catch (ASN1Exception e) {
      // ASN.1 failures log the certificate, content and digest name with the password masked, then
      // rethrow as INICoreException with an ASN.1-specific code.
      String s1 = decodeString(-encodedTable[255], 397, decodeKey|0xffffc743);

      String s2 = Hex.dumpHex(xCert.getEncoded());
      String s3 = decodeString(encodedTable[75], (decodeKey|0x689), -encodedTable[805]);
      String s4 = decodeString(encodedTable[105], 2114, -14552);
      String s5 = Hex.dumpHex(inputData);
      String s6 = decodeString(encodedTable[87], 2760, -encodedTable[805]);
      String s7 = decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]);

      INISAFECore.CoreLogger(INISAFECore.ERROR, s1 + s2 + s3 + "****"
          + s4 + s5 + s6 + digestAlgorithm + s7);

      INICoreException te = new INICoreException(e);
      te.setErrorCode(decodeString(encodedTable[135], 2795, -14523));
      throw te;
    } catch (Exception e) {
      // Other failures log which of certificate and key were loaded, then rethrow with the generic
      // code used across this class.
      String s1 = "";
      if (xCert != null) s1 = decodeString(encodedTable[367], (encodedTable[63]-1), -14520) +
          Hex.dumpHex(xCert.getEncoded());
      else s1 = decodeString(encodedTable[367], (encodedTable[63]-1), -14520) +
          decodeString(encodedTable[121], (decodeKey|0xac2), -14550);

      String s2 = "";
      if (pKey != null) s2 = s1 + decodeString(encodedTable[93], (encodedTable[93]|0x1c2), -encodedTable[805]) +
          "****";
      else s2 = s1 + decodeString(decodeKey, encodedTable[0], -encodedTable[805]);

      String s3 = decodeString(encodedTable[75], (decodeKey|0x689), -encodedTable[805]);
      String s4 = decodeString(encodedTable[105], 2114, -14552);
      String s5 = Hex.dumpHex(inputData);
      String s6 = decodeString(encodedTable[87], 2760, -encodedTable[805]);
      String s7 = decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]);

      INISAFECore.CoreLogger(INISAFECore.ERROR, s2 + s3 + "****" + s4
          + s5 + s6 + digestAlgorithm + s7);
      LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

      INICoreException te = new INICoreException(e);
      te.setErrorCode(decodeString(encodedTable[135], 2547, -14523));
      throw te;
    } finally {
      // Closing errors are ignored, including the NullPointerException when loading failed before
      // bos was created.
      try {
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
    // Base64 in, Base64 out: the decoded bytes are wrapped by the byte-array overload and the
    // result is re-encoded.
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
      // Input must be a bare DER SignedData without its ContentInfo; this method is the inverse of
      // removeContentType.
      DERDecoder d = new DERDecoder(decoded_signed_data);
      sd = new SignedData();
      sd.decode(d);
    } catch (Exception e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(
          encodedTable[789], 914, 6544) +
          Hex.dumpHex(decoded_signed_data)
          + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
      LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

      // Any decode failure becomes IllegalArgumentException after the input has been hex-dumped to
      // the log.
      throw new IllegalArgumentException(decodeString(encodedTable[264],
          623, (decodeKey|0xffffc743)));
    }

    byte[] encoded_bytes = null;
    ByteArrayOutputStream bos = null;

    try {
      bos = new ByteArrayOutputStream();
      // Wrapping in ContentInfo puts the content type identifier in front of the SignedData.
      // Output here is BER, while removeContentType emits DER.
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
    // The text is converted with the platform default charset before signing.
    return addSign(certPath, keyPath, keyPassword, content.getBytes());
  }

    public byte[] authSign(String certPath, String keyPath, String password, byte[] inData_or_signedData, String outputFilePath, String encoding) throws Exception
    {
        // The empty signing time makes createSignature use the current time.
        return authSign(certPath, keyPath, password, inData_or_signedData, outputFilePath, encoding, "");
    }

    public byte[] authSign(String certPath, String keyPath, String password, byte[] inData_or_signedData, String str4, String str5, String str6) throws Exception
    {
    	// Arguments map onto createSignature in order: str4 as digest algorithm name, str5 as
    	// signature algorithm name and str6 as Base64 signing time. Both certificate and key are
    	// read from the given paths.
    	return createSignature(certPath, null, keyPath, null, password, inData_or_signedData, str4, str5, str6);
    }
    
    /**
     * 인증서 파일과 개인키 파일을 읽어 signedData 에 부가서명을 수행한다.
     */
    public byte[] addSign(String certPath, String keyPath, String password, byte[] signedData_Byte) throws INICoreException
    {
        // Reads the certificate file and the key file whole, then hands both byte arrays to the
        // overload that decrypts the PKCS#8 key with the password.
        byte[] certificate  = null;
        byte[] signedData   = null;

        FileInputStream certFis = null;
        FileInputStream signedDataFis = null;
        try {
            certFis = new FileInputStream(certPath);
            int availabelCertFisLength = certFis.available();
            if (availabelCertFisLength > Integer.MAX_VALUE || availabelCertFisLength < Integer.MIN_VALUE) {
                throw new INICoreException(decodeString(encodedTable[87], encodedTable[87] | 0x450, -14556));
            }
            certificate = new byte[availabelCertFisLength];
            certFis.read(certificate);

            signedDataFis = new FileInputStream(keyPath);
            int availableSignedDataFisLength = signedDataFis.available();
            if (availableSignedDataFisLength > Integer.MAX_VALUE || availableSignedDataFisLength < Integer.MIN_VALUE) {
                throw new INICoreException( );
            }
            signedData = new byte[availableSignedDataFisLength];
            signedDataFis.read(signedData);
        
        } catch (FileNotFoundException fe ) {
            // A missing file logs both paths and the input, with the password masked, then
            // rethrows with the file error code.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[114], 1432, decodeKey | 0xffffc721) + certPath);
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[257], 2182, -14552) + keyPath);
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[246], 1491, -14552) + "****");
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[47], 1498, -14555) + Hex.dumpHex(signedData_Byte));
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[79], 3405, decodeKey | 0x1b68));
                
            INICoreException _ie = new INICoreException(fe);
            _ie.setErrorCode(decodeString(encodedTable[135], 2889, -14523));
            throw _ie;
        } catch (IOException e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[1142], encodedTable[1142] | 0x685, decodeKey | 0x1b68) + certPath + decodeString(encodedTable[87], 344, -encodedTable[805]) + keyPath + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 2889, -14523));
            
            throw _ie;
        } finally {
            // Each stream is closed in its own try, so a null or failing first close does not skip
            // the second.
            try { certFis.close(); } catch(Exception e1) {}
            try { signedDataFis.close(); } catch(Exception e1) {}
        }

        // signedData_Byte must already be encoded SignedData, because it is verified before the
        // extra signature is built.
        return addSign(certificate, signedData, password, signedData_Byte);
    }

    /**
     * 개인키 파일을 읽어 부가서명을 수행한다.
     */
    public byte[] addSign(X509Certificate cert, String keyPath, String strKeyPW, byte[] dataToSign_or_SignedData) throws INICoreException
    {
        PrivateKey signKey;

        try {
            // Any key loading failure maps to one error code and is logged with the path and a
            // masked password.
            signKey = INIHandlerKeyPair.loadPrivateKey(keyPath, strKeyPW);
        } catch(Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[258], encodedTable[258] | 0x350, decodeKey | 0x1b68) + keyPath + decodeString(encodedTable[257], 1297, -encodedTable[805]) + "****" + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], encodedTable[135] | 0xb49, -14523));
            
            throw _ie;
        }

        return addSign(cert, signKey, dataToSign_or_SignedData);
    }

    /**
     * 공개키, 개인키, 부가서명할 SignedData를 가지고 addSign을 수행한다.
     */
    public byte[] addSign(X509Certificate cert, PrivateKey signKey, byte[] signedData) throws INICoreException
    {
        OutputStream os           = null;
        byte[] encoded            = null;
        try {
            // verify(byte[]) returns false instead of throwing for undecodable input, so bad
            // encodings and bad signatures both end in the INICoreException below. The call also
            // overwrites inputData, signedData and signature on this instance.
            boolean ret = verify(signedData);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[215], 2913, decodeKey | 0xffffc723) + ret + decodeString(encodedTable[77], 1088, -encodedTable[805]));

            if( ret == false ) {
                INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[4], 2124, encodedTable[98]) + Hex.dumpHex(signedData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                throw new INICoreException(decodeString(encodedTable[1060], 1546, -14520));
            }

            // 검증된 파일에 부가서명을 붙인다.
            ByteArrayInputStream is  = new ByteArrayInputStream(signedData);        
            // Decoded again here because verify keeps only the SignedData, not its ContentInfo.
            BERDecoder der  = new BERDecoder(is);
            ContentInfo ci = new ContentInfo();
            ci.decode(der);

            // The version field is not applied to this signer, and its signing time is the current
            // time.
            SigningSigner s = new SigningSigner();
            s.setSigningKey(signKey, cert);                
            
            s.setSigningTime(); // 가져온 현재 시간을 set한다.
            SigningSigner s1[] = {s};              
            
            // The content handed to the new SignedData is the object decoded from the old
            // ContentInfo, that is the old SignedData itself, so the new signature covers the
            // whole earlier structure.
            SignedData newSignStr = new SignedData();
            newSignStr.setContent(ci.getContent());
            // No algorithm name is passed, leaving the choice to SignedData.sign.
            newSignStr.sign(s1);
    
            os = new ByteArrayOutputStream();
            BEREncoder enc = new BEREncoder(os);
            ci = new ContentInfo();
            ci.setContent(newSignStr);
            ci.encode(enc);
            
            // Output is BER, unlike createSignature's DER, and is stored with setSignedData.
            encoded = ((ByteArrayOutputStream)enc.getOutputStream()).toByteArray();
            setSignedData(encoded);
        } catch(ASN1Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-encodedTable[1353], 1389, -14520) + Hex.dumpHex(signedData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 2795, -14523));
            
            throw _ie;

        } catch(INICoreException e) {
            // Failed verification arrives here as INICoreException and is rewrapped with its own
            // code.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-encodedTable[1353], 1389, -14520) + Hex.dumpHex(signedData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 1873, -14523));
            
            throw _ie;

        } catch(Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-encodedTable[1353], 1389, -14520) + Hex.dumpHex(signedData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);        
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 2547, -14523));
            
            throw _ie;

        } finally {
            try { os.close(); } catch(Exception e) {}
        }

        return encoded;
    }

    /**
     * 인증서와 암호화된 개인키(PKCS#8)로 부가서명을 수행한다.
     */
    public byte[] addSign(byte[] certBytes, byte[] encryptedKeyBytes, String password, byte[] signedData) throws INICoreException
    {
        try {
            // Parses the certificate, decrypts the PKCS#8 key with a PBEKeySpec built from the
            // password, and signs through the PrivateKey overload. Key decryption errors share one
            // code, ASN.1 and I/O errors get their own codes, and everything else gets the generic
            // code.
            return addSign(x509CertificateInfo.loadCertificate(certBytes),
                    new EncryptedPrivateKeyInfo(encryptedKeyBytes).decrypt(new PBEKeySpec(password.toCharArray())), signedData);
        } catch (InvalidKeyException | InvalidKeySpecException | NoSuchPaddingException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException | NoSuchProviderException
                | BadPaddingException | InvalidParameterSpecException e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], encodedTable[135] | 0xa79, -14523));
            throw _ie;
        } catch (ASN1Exception e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 2795, -14523));
            throw _ie;
        } catch (IOException e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 2889, -14523));
            throw _ie;
        } catch (Exception e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 2547, -14523));
            throw _ie;
        }
    }

    /**
     * 서명(signedData)된 메시지에 Unauthenticated Attributes를 추가한다.
     */
    public byte[] addUnauthenticatedAttributes(byte[] signedData, String attrname, byte[] attrvalue) throws Exception
    {
        // Wraps the single name and value in a map for the map overload.
        HashMap map = new HashMap();
        map.put(attrname, attrvalue);

        return addUnauthenticatedAttributes(signedData, map);
    }

    /**
     * 서명(signedData)된 메시지에 Unauthenticated Attributes를 추가한다.
     *
     * @param signedData
     * @param hashmap    (Key : AttributeName)
     * @return 실패 시 null
     */
    public byte[] addUnauthenticatedAttributes(byte[] signedData, HashMap hashmap) throws Exception
    {
        String    key      = null;
        // The input is kept in inputData, so later getters read the message as it was before the
        // new attributes were added.
        inputData = signedData;

        try {
            // unauthenticated Attributes를 추가하기 위해서는 기존 Meassge를 가져온다.
            ByteArrayInputStream is = new ByteArrayInputStream(inputData);        
            BERDecoder der = new BERDecoder(is);
            ContentInfo ci = new ContentInfo();
            ci.decode(der);

            PKCS7RSAKey verifyingKey = new PKCS7RSAKey();
            parsedSignedData = (SignedData) ci.getContent();
            // Every signer must verify; a failure throws and ends in the catch that returns null.
            VerifyingSigner[] vss = parsedSignedData.verify(verifyingKey);

            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[133], 1667, -14520) + vss.length + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            boolean bVerify = true;
            for (int i = 0; i < vss.length; i++) {
                bVerify = vss[i].getVerifyResult();

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[93], 2468, -14520) + i + decodeString(encodedTable[10], 3056, -encodedTable[805]) + bVerify + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedTable[93], 2468, -14520) + i + decodeString(encodedTable[93], 1057, -encodedTable[805]) + vss[i].getSigningTime() + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

                if( bVerify == false ) {
                    INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-encodedTable[81], -encodedTable[81] | 0xd09, decodeKey | 0x668) + new String(Base64Util.encode(inputData)) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                    throw new Exception(decodeString(-encodedTable[81], -encodedTable[81] | 0xd09, decodeKey | 0x668) + new String(Base64Util.encode(inputData)) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                }
            }

            // Attributes are added only to the first SignerInfo, which must carry a signing time.
            VerifyingSigner vs = vss[0];
            SignerInfo si = vs.getSignerInfo();

            if (si.getSigningTime() == null) {
                INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[1251], encodedTable[1251] | 0x80, decodeKey | 0x668) + si.getSigningTime() + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                throw new Exception(decodeString(encodedTable[24], 3232, decodeKey | 0x668));
            }

            // Map keys are attribute names and values must be byte arrays; any other value type
            // throws ClassCastException, and the method then returns null.
            for (Iterator it = hashmap.keySet().iterator(); it.hasNext();) {
                key = (String) it.next();
                si.setUnauthenticatedAttributeValue(key, (byte[]) hashmap.get(key));
            }
            
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            BEREncoder enc = new BEREncoder(os);
            ci = new ContentInfo();
            // si belongs to parsedSignedData, so re-encoding that object in a new ContentInfo
            // carries the added attributes. Output is BER.
            ci.setContent(parsedSignedData);
            ci.encode(enc);

            return os.toByteArray();
        } catch (Exception e) {
            // Errors are logged with the last attribute name tried and yield null instead of an
            // exception.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedTable[246], 1290, decodeKey | 0x668) + key + decodeString(encodedTable[77], encodedTable[5], -encodedTable[805]) + Hex.dumpHex(inputData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return null;
        }
    }

	/**
	 * Assembles SignedData around a signature computed elsewhere, so no private key is used. The
	 * signer is identified by the certificate's issuer and serial number, and bytEncryptedDigest
	 * is stored as given without being checked against the content or attributes.
	 */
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

			// Same Base64 seconds rule as createSignature; null or empty means the current time.
			if ((strTime != null) && !strTime.equals("")) {
				long time = Integer.parseInt(new String(Base64Util.decode(strTime.getBytes()))) * 1000L;
				signingTime = new Date(time);
			} else {
				signingTime = new Date();
			}

			SignerInfo sp = sg.getSignerInfo();
			sp.getIssuerAndSerialNumber().set(signcert);
			// When given, the KM certificate bytes are encrypted into the first unauthenticated
			// attribute, in the slot where createSignature puts the key-derived value.
			if (bytKmCertificate != null) {
				byte[] encData = doCipherAttribute(bytKmCertificate, signingTime, 1);
				sp.setUnauthenticatedAttributeValue(decryptString(encodedTable[46], 3213, -14489), encData);
			}
			if (this.attributeBuffer.length() > 0) {
				byte[] attrData = doCipherAttribute(this.attributeBuffer.toString().getBytes(), signingTime, 1);
				sp.setUnauthenticatedAttributeValue(decryptString(encodedTable[46], 3194, -14489), attrData);
			}

			// Only version 1 decodes bytAttributes as a DER Attributes set and copies each entry
			// into the authenticated attributes; any other version ignores bytAttributes.
			if (version == 1) {
				DERDecoder attrdec = new DERDecoder(bytAttributes);
				Attributes attrs = new Attributes();

				attrs.decode(attrdec);
				// The loop body is empty; the update clause adds each attribute as the enumeration
				// advances.
				for (Enumeration e = attrs.elements(); e.hasMoreElements(); sp.addAuthenticatedAttribute((Attribute) e.nextElement()))
					;
			}

			sp.setEncryptedDigest(bytEncryptedDigest);

			SignedData sd = new SignedData();
			sd.setVersion(version);
			sd.addMessageDigestAlgorithm(digestAID);
			sd.setContent(data);
			// The signer certificate is embedded so that a verifier can find it by issuer and
			// serial number.
			sd.addCertificate(signcert);
			sd.addSignerInfo(sp);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);

			DEREncoder enc = new DEREncoder();
			ci.encode(enc);

			byte[] signedDataBytes = enc.toByteArray();

			setSignedData(signedDataBytes);

			return signedDataBytes;
		} catch (ASN1Exception asn1ex) {
			// Both catches log every input in hex or as text and rethrow INICoreException, with
			// ASN.1 errors getting their own code.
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

			INISAFECore.CoreLogger(INISAFECore.ERROR, sbCoreLog.toString());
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

			INISAFECore.CoreLogger(INISAFECore.ERROR, sbCoreLog.toString());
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

	/**
	 * Same steps as createSignature, but with byte inputs and a char[] password that is passed
	 * straight to the key loader.
	 */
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
			if (this.attributeBuffer.length() > 0) {
				byte[] attrData = doCipherAttribute(this.attributeBuffer.toString().getBytes(), signingTime, 1);
				sp.setUnauthenticatedAttributeValue(decryptString(encodedTable[46], 3194, -14489), attrData);
			}

			SigningSigner[] signers = { sg };

			SignedData sd = new SignedData();
			sd.setVersion(version);
			sd.addMessageDigestAlgorithm(digestAID);
			sd.setContent(data);
			// strAttr is the signature algorithm name handed to SignedData.sign.
			sd.sign(signers, strAttr);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);

			DEREncoder enc = new DEREncoder();
			ci.encode(enc);

			byte[] signedDataBytes = enc.toByteArray();

			setSignedData(signedDataBytes);

			return signedDataBytes;
		} catch (ASN1Exception asn1ex) {
			StringBuffer sbCoreLog = new StringBuffer();
			sbCoreLog.append(decryptString(-encodedTable[255], 397, decodeKey | 0xFFFFC743));
			if (signcert != null) {
				sbCoreLog.append(Hex.dumpHex(signcert.getEncoded()));
			} else {
				sbCoreLog.append(decryptString(encodedTable[121], decodeKey | 0xAC2, -14550));
			}
			sbCoreLog.append(decryptString(encodedTable[75], decodeKey | 0x689, -encodedTable[805]));
			// String.valueOf((Object) chrPwd) writes the array's identity string, not its
			// characters.
			sbCoreLog.append(String.valueOf((Object) chrPwd));
			sbCoreLog.append(decryptString(encodedTable[105], 2114, -14552));
			sbCoreLog.append(Hex.dumpHex(bytSignData));
			sbCoreLog.append(decryptString(encodedTable[87], 2760, -encodedTable[805]));
			sbCoreLog.append(strHashAlg);
			sbCoreLog.append(decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

			INISAFECore.CoreLogger(INISAFECore.ERROR, sbCoreLog.toString());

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

			INISAFECore.CoreLogger(INISAFECore.ERROR, sbCoreLog.toString());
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

		// Stores the input and clears buffer, so a failed run leaves getPKCS7SignedData returning
		// null.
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
			// Version 255 is checked by verifyPalm and returns at once, without caching the
			// signature, simple signature data or attributes.
			if (this.signedData.getVersion() == 255) {
				boolean verifyResult = this.verifyPalm(this.signedData);
				if (verifyResult) {
					INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(encodedTable[94], decodeKey | 0x108, -14520));
					return true;
				} else {
					INISAFECore.CoreLogger(INISAFECore.ERROR, decryptString(encodedTable[542], 2085, -14520));
					return false;
				}
			}
			VerifyingSigner[] signer = this.signedData.verify(key);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(encodedTable[133], 1667, -14520) + signer.length + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

			// Stops at the first signer that fails and returns false; each passing signer
			// overwrites signature, so the last one's remains. With no signers the loop is skipped
			// and signer[0] below throws, ending in the generic catch.
			for (int i1 = 0; i1 < signer.length; i1++) {
				bVerify = signer[i1].getVerifyResult();
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(encodedTable[93], 2468, -14520) + i1 + decryptString(encodedTable[10], 3056, -encodedTable[805]) + bVerify + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(encodedTable[93], 2468, -14520) + i1 + decryptString(encodedTable[93], 1057, -encodedTable[805]) + String.valueOf(signer[i1].getSigningTime()) + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

				if (bVerify) {
					this.signature = signer[i1].getSignature();
					continue;
				} else {
					return bVerify;
				}
			}

			this.simpleSignatureData = signer[0].getSimpleSignatureData();

			INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(encodedTable[107], decodeKey | 0x329, -14520));
			// Unlike verify(byte[]), this path always decrypts the unauthenticated attributes and
			// builds buffer.
			loadAttributes(signer);

			this.buffer = encodeContent(ci);
		} catch (ASN1Exception asn1ex) {
			// All three catches log a hex dump and throw INICoreException; they differ only in
			// error code.
			INISAFECore.CoreLogger(INISAFECore.ERROR, decryptString(encodedTable[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(encodedSignedData) + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, asn1ex);
			INICoreException nie = new INICoreException(asn1ex);
			nie.setErrorCode(decryptString(encodedTable[135], 2795, -14523));
			throw nie;
		} catch (INICoreException nce) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decryptString(encodedTable[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(encodedSignedData) + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nce);
			INICoreException nie = new INICoreException(nce);
			nie.setErrorCode(decryptString(encodedTable[135], encodedTable[135] | 0x709, -14523));
			throw nie;
		} catch (Exception ex) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decryptString(encodedTable[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(encodedSignedData) + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			INICoreException nie = new INICoreException(ex);
			nie.setErrorCode(decryptString(encodedTable[135], 2547, -14523));
			throw nie;
		}

		return bVerify;
	}

	public byte[] doCipherAttribute(byte[] input, String strTime, int mode) {
		// On an unparsable time the error is logged and signingTime stays null, which is passed on
		// to the Date overload as is.
		Date signingTime = null;
		try {
			if ((strTime != null) && !strTime.equals("")) {
				long time = Integer.parseInt(new String(Base64Util.decode(strTime.getBytes()))) * 1000L;
				signingTime = new Date(time);
			} else {
				signingTime = new Date();
			}
		} catch (Exception ex) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decryptString(encodedTable[542], decodeKey | 0x9A0, decodeKey | 0x4A8) + strTime + decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
		}
		return doCipherAttribute(input, signingTime, mode);
	}

    /**
     * Derives a 16-byte key seed and a 16-byte IV from the signing time alone, then runs INICipher
     * in opmode, which callers here set to 1 to encrypt and 2 to decrypt. Encryption and
     * decryption agree only when both sides pass the same time.
     */
    public byte[] doCipherAttribute(byte[] data, Date signTime, int opmode) {
        byte[] seed, iv;
        seed = new byte[16];
        iv = new byte[16];
        DEREncoder enc = new DEREncoder();
        Time t = new Time(signTime);
        INIMessageDigest md = new INIMessageDigest();
        // 13 bytes is the size of a UTCTime value written as YYMMDDHHMMSSZ, which the copy below
        // takes from the DER encoding.
        byte[] timedata = new byte[13];
        byte[] tmp;
        try {
            t.encode(enc);
            t.getTime();
            tmp = enc.toByteArray();

            // skip the tag and length of the encoded time
            System.arraycopy(tmp, 2, timedata, 0, 13);

            // The bytes are digested three times in a row with the algorithm named by
            // decodeString, each round hashing the previous output. The final digest must be at
            // least 32 bytes for the split below.
            for (int i = 0; i < 3; i++) {
                timedata = md.doDigest(timedata, this.decryptString(encodedTable[103], 3366, -14523));
            }

        } catch (Exception e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, signTime + this.decryptString(encodedTable[107], 3022, 2776));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

        }
        // Bytes 0 to 15 seed the session key and bytes 16 to 31 become the IV, so a 32-byte digest
        // is used exactly.
        System.arraycopy(timedata, 0, seed, 0, 16);
        System.arraycopy(timedata, 16, iv, 0, 16);
        try {
            INICipher cip = new INICipher();
            // The key algorithm and cipher transformation names come from decodeString;
            // doCipherAttributeWithWizvera uses the same pair, and envelop_encrypt uses the same
            // key name.
            byte[] result = cip.doSymmetric(opmode, cip.Symmetric_makeSessionKey(seed, this.decryptString(encodedTable[121], decodeKey | 0x509, -14523)), iv, this.decryptString(decodeKey, 2319, -14523), data);
            return result;
        } catch (Exception e) {

            // Failures are logged with the mode and input and return null, which callers pass on
            // without checking.
            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[114], decodeKey | 0xc20, decodeKey | 0xffffc743) + ((opmode == 1) ? this.decryptString(encodedTable[48], -encodedTable[56], 580) : this.decryptString(encodedTable[48], encodedTable[48] | 0x311, 2723)) + this.decryptString(decodeKey, 1753, -14472) + signTime + this.decryptString(encodedTable[75], 844, -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return null;
        }
    }

    /**
     * Alternative derivation, used by loadAttributes for the fallback attribute names. It digests
     * the 13 time bytes once, builds a 64-byte buffer of that digest followed by its reverse, and
     * digests that buffer seven more times.
     */
    public byte[] doCipherAttributeWithWizvera(byte[] data, Date signTime, int opmode) {
        byte[] seed, iv;
        byte[] digestTwo = new byte[64];

        seed = new byte[16];
        iv = new byte[16];
        DEREncoder enc = new DEREncoder();
        Time t = new Time(signTime);
        INIMessageDigest md = new INIMessageDigest();
        byte[] timedata = new byte[13];
        byte[] tmp;
        try {
            t.encode(enc);

            tmp = enc.toByteArray();

            System.arraycopy(tmp, 2, timedata, 0, 13);
            byte[] digestOne = md.doDigest(timedata, this.decryptString(encodedTable[103], 3366, -14523));

            // Sized for a 32-byte digest: with bytes d0 to d31, the buffer becomes d0 to d31
            // followed by d31 down to d0.
            byte[] digestReverse = new byte[32];
            int i, j;

            // the digest followed by its byte-reversed copy
            byte[] chatstr = digestOne;
            for (i = chatstr.length - 1, j = 0; i >= 0; i--, j++) {
                digestReverse[j] = chatstr[i];
            }

            System.arraycopy(digestOne, 0, digestTwo, 0, 32);
            System.arraycopy(digestReverse, 0, digestTwo, 32, 32);
            // After the first round, digestTwo shrinks to the digest length; rounds two to seven
            // digest that result again.
            for (i = 0; i < 7; i++) {

                digestTwo = md.doDigest(digestTwo, this.decryptString(encodedTable[103], 3366, -14523));

            }

        } catch (Exception e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, signTime + this.decryptString(encodedTable[107], 3022, 2776));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            digestTwo = null;

        }
        // Seed and IV are split from the final digest exactly as in doCipherAttribute.
        System.arraycopy(digestTwo, 0, seed, 0, 16);
        System.arraycopy(digestTwo, 16, iv, 0, 16);
        try {
            INICipher cip = new INICipher();
            byte[] result = cip.doSymmetric(opmode, cip.Symmetric_makeSessionKey(seed, this.decryptString(encodedTable[121], decodeKey | 0x509, -14523)), iv, this.decryptString(decodeKey, 2319, -14523), data);
            return result;
        } catch (Exception e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[114], decodeKey | 0xc20, decodeKey | 0xffffc743) + ((opmode == 1) ? this.decryptString(encodedTable[48], -encodedTable[56], 580) : this.decryptString(encodedTable[48], encodedTable[48] | 0x311, 2723)) + this.decryptString(decodeKey, 1753, -14472) + signTime + this.decryptString(encodedTable[75], 844, -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return null;
        }
    }

    /**
     * Signs through sign(String, String, ...) with an empty timestamp, so the current time is
     * used, and strips the ContentInfo so that a bare SignedData is returned. The arguments land
     * there in order as certificate path, key path, password, content, digest name and algorithm
     * name.
     */
    public byte[] eb_sign(String storeType, String keyPass, String signAlg, byte[] data, String certPolicyOID, String delimiter) throws Exception {
        try {
            return removeContentType(sign(storeType, keyPass, signAlg, data, certPolicyOID, delimiter, ""));

        } catch (INICoreException e) {
            // INICoreException is rethrown as a new INICoreException and anything else as
            // Exception, each message ending with the cause text.
            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(-encodedTable[1353], decodeKey | 0x2cb, 6544) + storeType + this.decryptString(encodedTable[107], 1073, -encodedTable[805]) + keyPass + this.decryptString(encodedTable[46], decodeKey | 0x34a, -encodedTable[805]) + signAlg + this.decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[87], 2760, -encodedTable[805]) + certPolicyOID + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(this.decryptString(encodedTable[75], 2777, -encodedTable[512]) + e.toString());
        } catch (Exception e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(-encodedTable[1353], decodeKey | 0x2cb, 6544) + storeType + this.decryptString(encodedTable[107], 1073, -encodedTable[805]) + keyPass + this.decryptString(encodedTable[46], decodeKey | 0x34a, -encodedTable[805]) + signAlg + this.decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[87], 2760, -encodedTable[805]) + certPolicyOID + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(this.decryptString(encodedTable[47], 1796, -14509) + e.toString());
        }
    }

    /**
     * Same wrapping around sign(X509Certificate, byte[], String, ...). There, chatkey is the
     * encrypted PKCS#8 key, rawkey its password, data the content, keyPass the digest name and
     * signAlg the algorithm name.
     */
    public byte[] eb_sign(X509Certificate user, byte[] chatkey, String rawkey, byte[] data, String keyPass, String signAlg) throws Exception {
        try {
            return removeContentType(sign(user, chatkey, rawkey, data, keyPass, signAlg, ""));
        } catch (INICoreException e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[20], 1619, 6544) + Hex.dumpHex(user.getEncoded()) + this.decryptString(encodedTable[93], encodedTable[93] | 0x1c2, -encodedTable[805]) + Hex.dumpHex(chatkey) + this.decryptString(encodedTable[46], decodeKey | 0x34a, -encodedTable[805]) + rawkey + this.decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[87], 2760, -encodedTable[805]) + keyPass + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(this.decryptString(encodedTable[75], 2777, -encodedTable[512]) + e.toString());
        } catch (Exception e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[20], 1619, 6544) + Hex.dumpHex(user.getEncoded()) + this.decryptString(encodedTable[93], encodedTable[93] | 0x1c2, -encodedTable[805]) + Hex.dumpHex(chatkey) + this.decryptString(encodedTable[46], decodeKey | 0x34a, -encodedTable[805]) + rawkey + this.decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[87], 2760, -encodedTable[805]) + keyPass + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(this.decryptString(encodedTable[47], 1796, -14509) + e.toString());
        }
    }

    /**
     * Accepts a bare SignedData, wraps it with addContentType and verifies it against a local
     * SignedData, leaving this instance's fields untouched. Any exception is printed and reported
     * as false.
     */
    public boolean eb_verify(byte[] data) throws INICoreException {
        boolean result = false;

        try {

            byte[] pkcs7data = addContentType(data);


            ByteArrayInputStream bis = new ByteArrayInputStream(pkcs7data);
            BERDecoder dec;
            dec = new BERDecoder(bis);

            ContentInfo contentInfo = new ContentInfo();
            contentInfo.decode(dec);
            new PKCS7ManageCert();
            PKCS7RSAKey pkcs7rsakey = new PKCS7RSAKey();

            SignedData signedData = (SignedData) contentInfo.getContent();
            // version 255 is verified by verifyPalm
            if (signedData.getVersion() == 255) {
                result = verifyPalm(signedData);
            } else {


                VerifyingSigner[] vs = signedData.verify(pkcs7rsakey);


                // result follows the last signer checked, and the loop stops at the first failure;
                // with zero signers it stays false.
                for (int i = 0; i < vs.length; i++) {
                    result = vs[i].getVerifyResult();

                    if (!result) {
                        break;
                    }
                }
            }
        } catch (ASN1Exception ase) {
            ase.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Inverse of envelop_removeContentType: a bare BER EnvelopedData is decoded and re-encoded
     * inside a ContentInfo. Bad input raises IllegalArgumentException after logging.
     */
    public byte[] envelop_addContentType(byte[] data) throws Exception {
        EnvelopedData ed;


        byte[] packet = null;

        try {


            BERDecoder dec = new BERDecoder(data);
            ed = new EnvelopedData();
            ed.decode(dec);
        } catch (Exception e) {
            e.printStackTrace();
            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[1060] - 1, encodedTable[1060] - 1 | 0x9b1, -14509) + Hex.dumpHex(data) + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new java.lang.IllegalArgumentException(this.decryptString(encodedTable[2467], 111, decodeKey | 0xffffc743));

        }
        ByteArrayOutputStream os = null;


        try {
            os = new ByteArrayOutputStream();
            BEREncoder enc = new BEREncoder(os);

            ContentInfo ci = new ContentInfo();
            ci.setContent(ed);
            ci.encode(enc);

            packet = os.toByteArray();
        } finally {
            if (os != null) {
                os.close();
            }
        }

        return packet;
    }

    /**
     * Opens a ContentInfo-wrapped EnvelopedData with a key built from keyPass, keyAlg and mac,
     * with keyPath passed to EnvelopedData.open, and returns the plain Data bytes. As a side
     * effect it stores the IV and secret key in the static cachedBytes and secretKey.
     */
    public byte[] envelop_decrypt(byte[] data, String mac, String keyPass, String keyAlg, String keyPath) {
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, this.decryptString(encodedTable[22], decodeKey | 0xaa1, -14541) + Hex.dumpHex(data));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, this.decryptString(encodedTable[93], 2210, decodeKey | 0xffffc721) + mac);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, this.decryptString(encodedTable[93], encodedTable[93] | 0x882, -14552) + keyPass);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, this.decryptString(encodedTable[87], 2341, -14552) + keyAlg);
            BERDecoder dec = new BERDecoder(data);

            ContentInfo contentInfo = new ContentInfo();
            contentInfo.decode(dec);
            contentInfo.getContentType().getName();


            PKCS7RSAKey pkcs7rsakey = new PKCS7RSAKey(keyPass, keyAlg, mac);
            EnvelopedData envelopedData = (EnvelopedData) contentInfo.getContent();

            envelopedData.open(pkcs7rsakey, keyPath);
            // Only Data content is accepted; any other inner type throws and ends in the catch.
            if (!envelopedData.getContentType().equals(com.lordara.pkcs.pkcs7.PKCS7Factory.data)) {

                INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[5], 3345, -encodedTable[439]));
                throw new INICoreException(this.decryptString(encodedTable[5], 3345, -encodedTable[439]));
            }
            Data plaindata = (Data) envelopedData.getContent();


            // The raw content-encryption key is read from the first RecipientInfo.
            RecipientInfo ri = (RecipientInfo) envelopedData.getRecipientInfos().get(0);
            String algName = envelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getAlgName();
            byte[] parmByte = envelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameter();

            // The algorithm parameters hold the IV as a DER OCTET STRING, which is unwrapped into
            // cachedBytes.
            DERDecoder derdec = new DERDecoder(parmByte);

            this.cachedBytes = derdec.decodeOctetString();
            byte[] secKey = ri.getRawKey();
            // The provider name comes from decodeString; the key spec uses the algorithm name of
            // the content encryption AlgorithmID.
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algName, this.decryptString(encodedTable[135], encodedTable[1918] - 1, -encodedTable[512]));
            this.secretKey = secretKeyFactory.generateSecret(new SecretKeySpec(secKey, algName));
            return plaindata.getRawContent();
        } catch (Exception e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(-encodedTable[255], 592, -14541));
            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[22], decodeKey | 0xaa1, -14541) + Hex.dumpHex(data));
            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[93], 2210, decodeKey | 0xffffc721) + mac);
            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[93], encodedTable[93] | 0x882, -14552) + keyPass);
            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[87], 2341, -14552) + keyAlg);


            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            // On any failure the input array itself is returned, so callers can detect failure
            // only by comparing the result with what they passed.
            return data;
        }
    }

    public byte[] envelop_decrypt(byte[] data, X509Certificate encCert, PrivateKey priKey) {
        // Uses a default policy identifier taken from decodeString.
        return this.envelop_decrypt(data, encCert, priKey, this.decryptString(encodedTable[121], encodedTable[944], -14523));

    }

    /**
     * Same flow as the password overload, but with an in-memory private key and certificate;
     * certPolicyOID goes to EnvelopedData.open.
     */
    public byte[] envelop_decrypt(byte[] data, X509Certificate encCert, PrivateKey priKey, String certPolicyOID) {
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, this.decryptString(encodedTable[22], decodeKey | 0xaa1, -14541) + Hex.dumpHex(data));

            BERDecoder dec = new BERDecoder(data);

            ContentInfo contentInfo = new ContentInfo();
            contentInfo.decode(dec);
            contentInfo.getContentType().getName();


            PKCS7RSAKey pkcs7rsakey = new PKCS7RSAKey(priKey, encCert);
            EnvelopedData envelopedData = (EnvelopedData) contentInfo.getContent();

            envelopedData.open(pkcs7rsakey, certPolicyOID);
            if (!envelopedData.getContentType().equals(com.lordara.pkcs.pkcs7.PKCS7Factory.data)) {

                INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[5], 3345, -encodedTable[439]));
                throw new INICoreException(this.decryptString(encodedTable[5], 3345, -encodedTable[439]));
            }
            Data plaindata = (Data) envelopedData.getContent();


            RecipientInfo ri = (RecipientInfo) envelopedData.getRecipientInfos().get(0);
            String algName = envelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getAlgName();
            byte[] parmByte = envelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameter();

            DERDecoder derdec = new DERDecoder(parmByte);

            this.cachedBytes = derdec.decodeOctetString();
            byte[] secKey = ri.getRawKey();
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algName, this.decryptString(encodedTable[135], encodedTable[1918] - 1, -encodedTable[512]));
            this.secretKey = secretKeyFactory.generateSecret(new SecretKeySpec(secKey, algName));
            return plaindata.getRawContent();
        } catch (Exception e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(-encodedTable[255], 592, -14541));
            INISAFECore.CoreLogger(INISAFECore.ERROR, this.decryptString(encodedTable[22], decodeKey | 0xaa1, -14541) + Hex.dumpHex(data));


            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return data;
        }
    }

    public byte[] envelop_encrypt(byte[] data, X509Certificate encCert, String certPolicyOID, String encAlg) throws INICoreException {

        // With no IV and no session key given, a random IV is generated and the session key is
        // left to EnvelopedData.seal.
        return this.envelop_encrypt(data, encCert, null, null, certPolicyOID, encAlg);
    }

    public byte[] envelop_encrypt(byte[] data, X509Certificate encCert, byte[] keyData, String certPolicyOID, String encAlg) throws INICoreException {
        // keyData becomes the IV; the session key is still left to seal.
        return this.envelop_encrypt(data, encCert, keyData, null, certPolicyOID, encAlg);
    }

	/**
	 * Seals serverNounce for the holder of userCert. integrity, when given, is the IV;
	 * confidential, when given, is turned into the session key. algorithm and bulk_algorithm go to
	 * EnvelopedData.seal, and the output is a BER ContentInfo.
	 */
	public byte[] envelop_encrypt(byte[] serverNounce, X509Certificate userCert,
			byte integrity[], byte confidential[], String algorithm, String bulk_algorithm) throws INICoreException {
		String AlgID_EncAlg = decodeString(stringTable[48], 464, -14522);
		ByteArrayOutputStream outputstream = null;
		try {
				// The key encryption algorithm switches to a second decodeString name when
				// algorithm contains a given substring after its first character; indexOf > 0
				// ignores a match at position 0.
				if (algorithm.indexOf(decodeString(stringTable[121], 3109, -14519)) > 0) {
					AlgID_EncAlg = decodeString(stringTable[46], 1773, -14489);
				}
				AlgorithmID algid = new AlgorithmID(AlgID_EncAlg);
				AlgorithmID iv_algid = new AlgorithmID(
						decodeString(stringTable[135], stringTable[135] | 0x819, -14523));

				// init_vector를 set
				if (integrity == null) {
					// Without integrity, 16 random bytes from SecureRandom become the IV,
					// DER-wrapped as an OCTET STRING in the IV AlgorithmID parameters.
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

				// With confidential, the caller fixes both the IV and the session key, using the
				// same key algorithm name as doCipherAttribute; otherwise seal chooses the key.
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
			// Failures log the input, plus the IV in hex when one was given, and are rethrown as
			// INICoreException.
			if(integrity!=null) INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringTable[22], decodeKey | 0xaa1, -14541)+Hex.dumpHex(integrity));
			if(confidential!=null) INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringTable[22], decodeKey | 0xaa1, -14541));
				String MSG = decodeString(stringTable[215], 2393, -14541)
						+ Hex.dumpHex(serverNounce) + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]);
			INISAFECore.CoreLogger(INISAFECore.ERROR, MSG);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, localException);
			throw new INICoreException(localException);
		} finally {
			try {
				if (outputstream != null)
					outputstream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * BER-decodes a ContentInfo and returns the inner EnvelopedData in DER; after logging, the
	 * caught exception itself is rethrown.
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
			INISAFECore.CoreLogger(INISAFECore.ERROR, MSG);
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
	  // Reads from signedData, which only the verify paths, getSignatureObject and getSigningTimes
	  // assign; before any of those it is null.
	  return ((Data) signedData.getContentInfo().getContent()).toString();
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
	    // Parses at most once per instance. parseData assigns a new Properties before anything
	    // else, so the field stays non-null even when parsing returned null, and later
	    // verifications are not reflected.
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
	    // Base64 ContentInfo text from the last authVerify or verify(byte[], true) call, or null.
	    return buffer;
	}

	/*
	 *
	 * get Original Plain text in SignedData
	 *
	 */
	public String getPlainTextinSignedData() {
	    return signingTime;
	}

	/*
	 *
	 * get privatekey R
	 *
	 */
	public byte[] getPrivatekeyR() {
		// Base64-encodes the decrypted first attribute; if encoding throws, the error is printed
		// and the raw bytes are returned instead.
		try {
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
	        ret = signature;
	    else
	        return null;

	    return ret;
	}

	/**
	 * Re-parses inputData and returns one Object[4] per signer: the certificate, the bytes the
	 * signature covers, the encrypted digest and an algorithm name. It also replaces signedData
	 * with the parsed object. Errors are printed and the list built so far is returned.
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

	        // Version 255 yields a single entry from the first SignerInfo, holding the raw content
	        // and the algorithm name that verifyPalm passes to Signature.getInstance.
	        if (signedData.getVersion() == 255)
	        {
	        	Object[] obj = new Object[4];

	        	Data data = (Data)signedData.getContent();
	        	byte[] datarr = data.getRawContent();
	        	obj[1] = datarr;
	        	Enumeration e = signedData.getSignerInfos();
	        	SignerInfo si = null;
	        	if (e.hasMoreElements())
	        	{
	        		si = (SignerInfo) e.nextElement();
	        	}

	        	// Without signers, si stays null and getEncryptedDigest throws into the catch,
	        	// leaving the list empty.
	        	byte[] arr = si.getEncryptedDigest();
	        	obj[2] = arr;

	    		obj[3] = decodeString(stringTable[257], 3112, -14523);

		        X509Certificate   cert = findCertificate(signedData.getCertificates(), si);
		        obj[0] = cert;

	        	list.add(obj);

	        } else {

	        	// The content is DER-encoded, and its tag and length header are skipped to leave
	        	// only the value bytes.
	        	DEREncoder enc = new DEREncoder();
	        	signedData.getContentInfo().getContent().encode(enc);

	        	byte[] dd = enc.toByteArray();
	        	int i = 0;
	        	// Short-form lengths and the indefinite 0x80 form leave a two-byte header; the
	        	// long form adds the count of length bytes. For example, dd[1] = 0x82 gives len 2
	        	// and i = 4, so the value starts at index 4.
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

		        	// Each signer gets its own copy of the content value bytes.
		        	byte[] _signedData = new byte[dd.length - i];
		        	System.arraycopy(dd, i, _signedData, 0, (dd.length - i));

		        	// A signer without a matching certificate makes cert null, and the later
		        	// getPublicKey call ends the loop through the catch, keeping only the earlier
		        	// entries.
		        	X509Certificate   cert = findCertificate(signedData.getCertificates(), si);

		        	Object[] obj = new Object[4];
		        	// Signer version 0, or no authenticated attributes, means the signature covers
		        	// the content itself; otherwise it covers the DER authenticated attributes.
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
		        	// When the public key algorithm name contains a decodeString substring, the
		        	// entry always uses the content bytes and a suffix is appended to the digest
		        	// name.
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
			// Plain Base64 of inputData; no header or footer lines are added.
			return new String(Base64Util.encode(inputData));
		} catch (IOException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,decodeString(stringTable[1251], decodeKey | 0x301, decodeKey | 0x668) + Hex.dumpHex(inputData) + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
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
		// Index 0 is the first signer that carries a signing time.
		return getSigningTime(0);
	}

	/*
	 *
	 * get index's Signing time object (Default - first 1)
	 *
	 */
	public String getSigningTime(int i) {
		// Re-parses and re-verifies inputData on every call, and an index outside the list gives
		// null. For example, with two dated signers, index 2 returns null.
		List list = getSigningTimes();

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
		// Returns formatted signing times, one for each signer that has one. It re-verifies
		// inputData through SignedData.verify and assigns signedData as a side effect.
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

	        // Version 255 data returns an empty list whatever verifyPalm reports; only the log
	        // entry differs.
	        if (signedData.getVersion() == 255)
	        {
	        	if(verifyPalm(signedData)) {
	        		INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringTable[94], decodeKey | 0x108, -14520));
	        		return l;
	        	} else {
	         		INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[542], 2085, -14520));
	        		return l;
	        	}
	        } else {
	        	VerifyingSigner signer[] = signedData.verify(manage);
	        	INISAFECore.CoreLogger(INISAFECore.DEBUG,decodeString(stringTable[133], 1667, -14520) + signer.length + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));

	        	// Signers without a signing time are skipped, so list indices need not match
	        	// signer indices. For example, signers A dated, B undated and C dated give a list
	        	// of two in which index 1 is C's time.
	        	for(int i=0;i<signer.length;i++)
	        	{
	        		Date date = signer[i].getSigningTime();
	    		    SimpleDateFormat formatter = new java.text.SimpleDateFormat ( decodeString(stringTable[75], stringTable[75] | 0x765, decodeKey | 0xffffc70b) );

	        		if(date!=null)
	        		{
	        			l.add(formatter.format(date));
	        		}
	        	}

	        }
	    } catch (ASN1Exception e) {
			// Failures are logged and the list built so far is returned.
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
	    // Map built from the decrypted second attribute, filled only by loadAttributes; null
	    // before any call that runs it.
	    return attributeMap;
	}

	/*
	 *
	 * get UnAuthentedAttributes from SignedData
	 *
	 */
	public byte[] getUnauthenticateAttributes() {
	    // Raw decrypted second attribute, before it is split into attributeMap.
	    return timestampAttribute;
	}

	public byte[] get_envelopedDataIVdata() {
		// Static value left by the last envelop_decrypt call on any instance.
		return cachedBytes;
	}

	public javax.crypto.SecretKey get_envelopedDataSKdata() {
		return secretKey;
	}

	public byte[] getbyteData()
	{
	  // Raw bytes of the Data inside signedData; needs the same earlier verify as getData.
	  return ((Data) signedData.getContentInfo().getContent()).getRawContent();
	}

	public String removeContentType(String encrypted_content) throws Exception {
		// Base64 in and out around the byte-array overload.
		byte[] rtb_encrypted_content = Base64Util.decode(encrypted_content.getBytes());
		rtb_encrypted_content = removeContentType(rtb_encrypted_content);

		rtb_encrypted_content = com.lordara.core.util.Base64Util.encode(rtb_encrypted_content);
		return new String(rtb_encrypted_content);
	}

	public byte[] removeContentType(byte[] encrypted_content) throws Exception {
		try {
			// Inverse of addContentType: DER-decodes a ContentInfo holding SignedData and returns
			// the inner SignedData in DER. Any other content fails the cast, and the caught
			// exception is rethrown after logging.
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
			INISAFECore.CoreLogger(INISAFECore.ERROR, MSG);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw e;
		}
	}

	/**
	 * Builds the DER authenticated attributes on a standalone SignerInfo: the message digest of
	 * provideData under hashAlgorithm, the signing time and the content type. Each step only logs
	 * its failure, so the result may lack an attribute, and null is returned when the final
	 * encoding fails.
	 */
	public byte[] setAuthentedAttributes(byte provideData[], String signingTime, String hashAlgorithm) {
		SignerInfo signerInfo = new SignerInfo();
		com.lordara.core.crypto.INIMessageDigest m = new com.lordara.core.crypto.INIMessageDigest();
		byte[] digest = null;

        try {
        	digest = m.doDigest(provideData, hashAlgorithm);
        	signerInfo.setAttrMessageDigest(digest);
        } catch(Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-stringTable[1353], 1132, -14517) + Hex.dumpHex(provideData) + decodeString(stringTable[47], decodeKey | 0xaa9, -stringTable[805])+hashAlgorithm+decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
        }

		try {
			Date date;
			// Same Base64 seconds format as the signing methods; the int is widened to long before
			// multiplying by 1000.
			if (signingTime!=null && !signingTime.equals("")) {
				int i = Integer.parseInt(new String (Base64Util.decode(signingTime.getBytes())));
				date = new Date((long) i * 1000L);
			} else {
				date = new Date();
			}

			signerInfo.setSigningTime(date);
		} catch (NumberFormatException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-stringTable[81], 3300, decodeKey | 0x668)
					+ signingTime + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    } catch (IOException e) {
	    	INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(-stringTable[81], 3300, decodeKey | 0x668)
	    			+ signingTime + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    } catch (PKCS7Exception e) {
	    	INISAFECore.CoreLogger( INISAFECore.ERROR, decodeString(stringTable[139], decodeKey | 0x483, -14555)
		            + signingTime + decodeString(stringTable[98], stringTable[98] | 0x598, -stringTable[805]));
	    	LogUtil.writeStackTrace( INISAFECore.CoreLogger, e );
	    }

	    try {
			signerInfo.setAttrContentType(new Data().getType());
		} catch (PKCS7Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[145], decodeKey | 0x121, -stringTable[439]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		byte encoded[] = null;
		try {
			encoded = signerInfo.getDERAuthAttrs();

		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[210], decodeKey | 0xbe0, -14523));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return encoded;
	}

	/**
	 * Appends key, the key-value separator and value to attributeBuffer, with the pair separator
	 * between entries; parseData splits on these same separators. The buffer is never cleared, so
	 * every pair rides along in each later signature from this instance.
	 */
	public void setProperty(String key, String value) {
		String rtb_str = key + decodeString(stringTable[98], stringTable[98] | 0x33d, -14501) + value;
		if (attributeBuffer.length() > 0)
		{
			attributeBuffer.append(decodeString(stringTable[98], stringTable[98] | 0x22f, -14478));
		}
	    attributeBuffer.append(rtb_str);
	}

	/**
	 * Only assigns the bytes; nothing parses them until a getter or a verify call reads them.
	 */
	public void setSignedData(byte[] sign){
	    this.inputData = sign;
	}

	/**
	 * Applies to SigningSigner and SignedData in createSignature, authSign and the key-bytes sign
	 * overload, and decides whether authSign decodes bytAttributes.
	 */
	public void setVersion(int version)
	{
	  this.version = version;
	}

	public String sign(X509Certificate cert, byte provideData[], String nounceString, String content_charset, String converter_charset, String plain_base64_yn) throws Exception {
		// Delegates with is_removeContentType false, so the ContentInfo wrapper is kept.
		return this.sign(cert,provideData,nounceString,content_charset,converter_charset,plain_base64_yn,false);
	}

	/**
	 * Adjusts existing signed data rather than signing. datByte is BER-decoded, empty content is
	 * filled with nounceString, and the given certificate is added when none is embedded. The
	 * re-encoded result is returned as Base64, with or without its ContentInfo.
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
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringTable[145], stringTable[145] | 0xb88, -14520));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// Decode failures are logged and replaced by a plain Exception, without the cause
			// attached.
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
			// An extraction error is printed and then treated like empty content.
			e.printStackTrace();
		}

		// nounceString is converted with converter_charset when that is non-empty, otherwise with
		// the platform default.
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
			// The charset for reading existing content is chosen in order. converter_charset is
			// used when it is non-empty and differs from plain_base64_yn; otherwise
			// plain_base64_yn is used when non-empty; otherwise the platform default. For example,
			// UTF-8 with ISO-8859-1 uses UTF-8, and empty with UTF-8 also uses UTF-8.
			if ( converter_charset != null && !converter_charset.equals("") && (plain_base64_yn == null || !plain_base64_yn.equals(converter_charset))) {
				if(converter_charset!=null && !converter_charset.equals(""))
					sourceData = new String(rtb_byte, converter_charset);
			} else {
				if(plain_base64_yn!=null && !plain_base64_yn.equals(""))
					sourceData = new String(rtb_byte, plain_base64_yn);
				else
					sourceData = new String(rtb_byte);
			}
			// The decoded text goes to the signingTime field, which getPlainTextinSignedData
			// returns; the content itself is left unchanged.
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
			// The certificate is added only when the SignedData carries none, so an existing
			// certificate set is kept as it is.
			data.addCertificate(certVal);
		}
		byte[] encoded = null;
		DEREncoder encoder = new DEREncoder();
		// env still holds data, so encoding env includes the content and certificate changes made
		// above.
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

    /**
     * Reads the file at certPath whole and passes its bytes as certificate bytes to the overload
     * that then reads keyPath; from there the call reaches the PKCS#8 signing overload.
     */
    public byte[] sign(String certPath, String keyPath, String strPassword, byte[] _cert, String digestName, String providerName, String timeStamp)
            throws INICoreException {
        FileInputStream fin = null;
        byte[] result = null;

        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[257], decodeKey | 0xb41, -14517));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[47], 3334, -14552) + certPath);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[257], 2182, -14552) + keyPath);
            short s = stringKeys[93];
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(s, s | 0xae1, -14552) + "****");
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[105], 1657, -14552) + Hex.dumpHex(_cert));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[47], decodeKey | 0xc29, -14555) + digestName);
            File f = new File(certPath);
            // A missing or unreadable file throws INICoreException at once, before any stream is
            // opened.
            if (!f.exists() || !f.canRead()) {
                short msg = stringKeys[98];
                String _errorString = decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + certPath + decryptString(stringKeys[1042], 3259, -stringKeys[805]);
                INISAFECore.CoreLogger(INISAFECore.ERROR, _errorString);
                throw new INICoreException(decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + certPath + decryptString(-stringKeys[81], 1929, -stringKeys[805]));
            }
            fin = new FileInputStream(f);
            int available = fin.available();
            if (available > Integer.MAX_VALUE || available < Integer.MIN_VALUE) {
                throw new INICoreException(decryptString(stringKeys[46], decodeKey | 0xbc9, -14556));
            }

            byte[] pKey = new byte[available];
            fin.read(pKey);
            result = sign(pKey, keyPath, strPassword, _cert, digestName, providerName, timeStamp);

        } catch (FileNotFoundException e) {
            // File errors share one error code; other failures from the called overloads pass
            // through unchanged.
            short s = stringKeys[77];
            short end = stringKeys[98];
            String _errorString = decryptString(s, s | 0x960, 6819) + certPath + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(INISAFECore.ERROR, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException exception = new INICoreException(e);
            exception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw exception;

        } catch (IOException e) {
            int i = -stringKeys[386];
            short end = stringKeys[98];
            String _errorString = decryptString(i, i | 0x188, 6819) + certPath + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(INISAFECore.ERROR, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException exception = new INICoreException(e);
            exception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw exception;

        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Reads the key file named by key and signs with an empty timestamp, so the current time is
     * used.
     */
    public byte[] sign(X509Certificate cert, String key, String strPassword, byte[] _cert, String digestName, String providerName)
            throws Exception {
        byte[] result = null;
        FileInputStream fin = null;
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[114], 778, -14557) + cert);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[257], 2182, -14552) + key);
            short s = stringKeys[93];
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(s, s | 0xae1, -14552) + "****");
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[105], 1657, -14552) + Hex.dumpHex(_cert));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[47], decodeKey | 0xc29, -14555) + digestName);
            File f = new File(key);
            if (!f.exists() || !f.canRead()) {
                short msg = stringKeys[98];
                String _errorString = decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + key + decryptString(stringKeys[5], 571, -stringKeys[805]);
                INISAFECore.CoreLogger(INISAFECore.ERROR, _errorString);
                throw new INICoreException(decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + key + decryptString(-stringKeys[81], 1929, -stringKeys[805]));
            }
            fin = new FileInputStream(f);
            int available = fin.available();
            if (available > Integer.MAX_VALUE || available < Integer.MIN_VALUE) {
                short code = stringKeys[87];
                throw new INICoreException(decryptString(code, code | 0x450, -14556));
            }
            byte[] pKey = new byte[available];
            fin.read(pKey);
            result = sign(cert, pKey, strPassword, _cert, digestName, providerName, "");
        } catch (FileNotFoundException e) {
            short end = stringKeys[98];
            String _errorString = decryptString(-stringKeys[255], stringKeys[11], decodeKey | 0x1b68) + key + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(INISAFECore.ERROR, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException exception = new INICoreException(e);
            exception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw exception;
        } catch (IOException e) {
            short s = stringKeys[215];
            short end = stringKeys[98];
            String _errorString = decryptString(s, s | 0x5c0, decodeKey | 0x1b68) + key + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(INISAFECore.ERROR, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException exception = new INICoreException(e);
            exception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw exception;

        } catch (Exception e) {
            // Other exceptions are logged and rethrown as they are.
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw e;
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Converts the password to char[] for the PBE overload.
     */
    public byte[] sign(X509Certificate cert, byte[] pKey, String strPassword, byte[] _cert, String digestName, String providerName, String timeStamp)
            throws Exception {
        return sign(cert, pKey, strPassword.toCharArray(), _cert, digestName, providerName, timeStamp);
    }

    /**
     * Forwards to the precomputed-signature authSign. There, pKey is the content, _cert the DER
     * attributes and plainByte the encrypted digest, with no KM certificate. providerName becomes
     * the digest name and strPassword the Base64 signing time.
     */
    public byte[] sign(X509Certificate cert, byte[] pKey, byte[] _cert, byte[] plainByte, String providerName, String strPassword)
            throws Exception {
        return authSign(cert, pKey, _cert, plainByte, null, providerName, strPassword);

    }

    /**
     * Decrypts the PKCS#8 key and signs _cert as Data content. Unlike createSignature, it adds no
     * unauthenticated attributes. The DER output is stored with setSignedData.
     */
    public byte[] sign(X509Certificate cert, byte[] pKey, char[] strPassword, byte[] _cert, String digestName, String providerName, String timeStamp)
            throws Exception {
        PBEKeySpec pbeKeySpec = null;
        ByteArrayOutputStream fos = null;
        try {
            EncryptedPrivateKeyInfo privateKeyInfo = new EncryptedPrivateKeyInfo(pKey);
            pbeKeySpec = new PBEKeySpec(strPassword);
            PrivateKey privateKey = privateKeyInfo.decrypt(pbeKeySpec);
            fos = new ByteArrayOutputStream();
            AlgorithmID mdAlgID = new AlgorithmID(digestName, null);
            Data data = new Data();
            data.setContent(_cert);
            SigningSigner signers[] = new SigningSigner[1];
            signers[0] = new SigningSigner();
            signers[0].setVersion(version);
            signers[0].setSigningKey(privateKey, cert);

            signers[0].setDigestAlgorithm(mdAlgID);
            Date SigningDate;

            // The timestamp is Base64-encoded seconds; without one the current time is used
            if (timeStamp == null || timeStamp.equals("")) {
                SigningDate = new Date();
            } else {
                // For example, decoded text 1000 gives Date(1000000 ms). parseInt bounds the value
                // to the int range, and a malformed value lands in the generic catch.
                long timeVal = (Integer.parseInt(new String(Base64Util.decode(timeStamp.getBytes()))) * 1000L);
                SigningDate = new Date(timeVal);
            }
            signers[0].setSigningTime(SigningDate);

            SignedData signedData = new SignedData();
            signedData.setVersion(version);
            signedData.addMessageDigestAlgorithm(mdAlgID);
            signedData.setContent(data);
            // providerName is the algorithm name handed to SignedData.sign.
            signedData.sign(signers, providerName);
            ContentInfo ci = new ContentInfo();
            ci.setContent(signedData);
            DEREncoder derEncoder = new DEREncoder();
            ci.encode(derEncoder);
            byte[] signedDataBytes = derEncoder.toByteArray();

            setSignedData(signedDataBytes);

            return signedDataBytes;
        } catch (ASN1Exception e) {
            short s = stringKeys[93];
            short end = stringKeys[98];
            INISAFECore.CoreLogger(INISAFECore.ERROR, decryptString(-stringKeys[255], 397, decodeKey | 0xffffc743) + Hex.dumpHex(cert.getEncoded()) + decryptString(s, s | 0x1c2, -stringKeys[805]) +
                    Hex.dumpHex(pKey) + decryptString(stringKeys[75], decodeKey | 0x689, -stringKeys[805]) + "****" + decryptString(stringKeys[105], 2114, -14552) + Hex.dumpHex(_cert) + decryptString(stringKeys[87], 2760, -stringKeys[805]) + digestName +
                    decryptString(end, end | 0x598, -stringKeys[805]));
            INICoreException exception = new INICoreException(e);
            exception.setErrorCode(decryptString(stringKeys[135], 2795, -14523));
            throw exception;
        } catch (Exception e) {
            short s = stringKeys[93];
            short end = stringKeys[98];
            INISAFECore.CoreLogger(INISAFECore.ERROR, decryptString(stringKeys[367], stringKeys[63] - 1, -14520) + Hex.dumpHex(cert.getEncoded()) +
                    decryptString(s, s | 0x1c2, -stringKeys[805]) +
                    Hex.dumpHex(pKey) + decryptString(stringKeys[75], decodeKey | 0x689, -stringKeys[805]) + "****" + decryptString(stringKeys[105], 2114, -14552) + Hex.dumpHex(_cert) +
                    decryptString(stringKeys[87], 2760, -stringKeys[805]) + digestName + decryptString(end, end | 0x598, -stringKeys[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException exception = new INICoreException(e);
            exception.setErrorCode(decryptString(stringKeys[135], 2547, -14523));
            throw exception;
        } finally {
            // Clears the PBEKeySpec's copy of the password whether or not signing succeeded.
            if (pbeKeySpec != null) {
                pbeKeySpec.clearPassword();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the key file and signs with the certificate bytes cert; the call lands in sign(byte[],
     * byte[], String, ...), which parses the certificate first.
     */
    public byte[] sign(byte[] cert, String key, String strPassword, byte[] _cert, String digestName, String providerName, String timeStamp)
            throws INICoreException {
        DataInputStream fis = null;
        FileInputStream fin = null;

        try {
            short s = stringKeys[22];
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(s, s | 0x994, decodeKey | 0xffffc721) + Hex.dumpHex(cert));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[257], 2182, -14552) + key);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[105], 1657, -14552) + Hex.dumpHex(_cert));
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decryptString(stringKeys[47], decodeKey | 0xc29, -14555) + digestName);
            File f = new File(key);
            if (!f.exists() || !f.canRead()) {
                short msg = stringKeys[98];
                String _errorString =
                        decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + key + decryptString(stringKeys[17], 1216, -stringKeys[805]);
                INISAFECore.CoreLogger(INISAFECore.ERROR, _errorString);
                throw new INICoreException(decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + key + decryptString(-stringKeys[81], 1929, -stringKeys[805]));
            }
            fin = new FileInputStream(f);
            fis = new DataInputStream(fin);
            int available = fis.available();
            if (available > Integer.MAX_VALUE || available < Integer.MIN_VALUE) {
                throw new INICoreException(decryptString(stringKeys[7], 1441, -14556));
            }
            byte[] pKey = new byte[available];
            // readFully fills the whole array or throws EOFException, which the IOException catch
            // handles.
            fis.readFully(pKey);
            return sign(cert, pKey, strPassword, _cert, digestName, providerName, timeStamp);
        } catch (FileNotFoundException e) {
            short end = stringKeys[98];
            String _errorString = decryptString(-stringKeys[255], 3144, decodeKey | 0x1b68) + key + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(INISAFECore.ERROR, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException exception = new INICoreException(e);
            exception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw exception;
        } catch (IOException e) {
            short end = stringKeys[98];
            String _errorString = decryptString(stringKeys[215], 2950, decodeKey | 0x1b68) + key + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(INISAFECore.ERROR, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException exception = new INICoreException(e);
            exception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw exception;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

	/**
	 * Adds listCert to existing SignedAndEnvelopedData and returns the DER result as Base64, or
	 * null on any failure. When oid equals a decodeString value, data is treated as a bare
	 * SignedAndEnvelopedData and re-encoded bare. Otherwise it is treated as a ContentInfo and
	 * re-encoded with its wrapper.
	 */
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
			
			// listCert is added only when the structure's CRL vector is null or empty.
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
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[11], decodeKey | 0x4c3, -14523) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return result;
	}


	/**
	 * Parses the certificate and passes every argument on to sign(X509Certificate, byte[], String,
	 * ...). There they land as key bytes, password, content, digest name, algorithm name and
	 * timestamp; only signAlg may change on the way.
	 */
	public byte[] sign(byte[] certBytes, byte[] data, String hashAlg, byte[] attributes, String oid, String signAlg, String sigAlg) throws INICoreException
	{
		byte[] result = null;

		try {
			X509Certificate verifedCert = x509CertificateInfo.loadCertificate(certBytes);
			
			String pkAlg = signAlg;
			
			// When the public key algorithm name contains either of two decodeString substrings,
			// pkAlg becomes the first of them; otherwise signAlg is kept.
			if(verifedCert.getPublicKey().getAlgorithm().indexOf(decodeString(stringKeys[10], 1792, -14515)) >= 0)
				pkAlg = decodeString(stringKeys[10], 1792, -14515);
			else if(verifedCert.getPublicKey().getAlgorithm().indexOf(decodeString(stringKeys[10], stringKeys[10] | 0x3d1, stringKeys[438])) >= 0)
				pkAlg = decodeString(stringKeys[10], 1792, -14515);
			
			result = sign(verifedCert, data, hashAlg, attributes, oid, pkAlg, sigAlg);
		}
		catch(Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[20], 2355, -14520) +
					Hex.dumpHex(certBytes) + decodeString(stringKeys[93], stringKeys[93] | 0x1c2, -stringKeys[805]) +
					Hex.dumpHex(data) + decodeString(stringKeys[46], decodeKey | 0x34a, -stringKeys[805]) +
					hashAlg + decodeString(stringKeys[7], stringKeys[98], -stringKeys[805]) +
					Hex.dumpHex(attributes) + decodeString(stringKeys[87], 2760, -stringKeys[805]) +
					oid +
					decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

			// Every failure, including ones already wrapped further down the chain, becomes an
			// INICoreException with one code.
			INICoreException e2 = new INICoreException(e);
			e2.setErrorCode(decodeString(stringKeys[135], stringKeys[135] | 0xb49, -14523));
			throw e2;
		}

		return result;
	}	
	

	/**
	 * Verifies with content passed to SignedData.verify along with the key, caching inputData,
	 * signedData, the simple signature data and the signature. Unlike verify(byte[], boolean), it
	 * throws INICoreException on errors rather than returning false.
	 */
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
					INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[94], decodeKey | 0x108, -14520));
					return true;
				}
				else {
					INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[542], 2085, -14520));
					return false;
				}
				
			}
			
			VerifyingSigner[] verifiedSignerInfo = signedData.verify(key, content);

			// Taken before the loop, so it is set even when a later signer fails; an empty signer
			// array throws here.
			simpleSignatureData = verifiedSignerInfo[0].getSimpleSignatureData();

			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[133], 1667, -14520) + verifiedSignerInfo.length
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

			// The first failing signer ends verification with false; passing signers overwrite
			// signature in turn.
			for(int i=0;i<verifiedSignerInfo.length;i++) {
				result = verifiedSignerInfo[i].getVerifyResult();

				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[93], 2468, -14520) + i
						+ decodeString(stringKeys[10], 3056, -stringKeys[805]) + result
						+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[93], 2468, -14520) + i
						+ decodeString(stringKeys[93], 1057, -stringKeys[805]) + verifiedSignerInfo[i].getSigningTime()
						+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

				if(result == false) {
					return result;
				}

				signature = verifiedSignerInfo[i].getSignature();
			}

			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[107], decodeKey | 0x329, -14520));
		}
		catch(ASN1Exception ae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);
			INICoreException ice = new INICoreException(ae);
			ice.setErrorCode(decodeString(stringKeys[135], 2795, -14523));

			throw ice;
		}
		catch(INICoreException ie) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
			INICoreException ice = new INICoreException(ie);
			ice.setErrorCode(decodeString(stringKeys[135], stringKeys[135] | 0x709, -14523));

			throw ice;
		}
		catch(Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException ice = new INICoreException(e);
			ice.setErrorCode(decodeString(stringKeys[135], 2547, -14523));

			throw ice;
		}

		return result;
	}
	
	/**
	 * Tries the text's bytes as encoded SignedData first and the Base64-decoded bytes only if that
	 * call throws; a throw from the second attempt becomes INICoreException.
	 */
	public boolean verify(String step) throws INICoreException {
	    boolean ret = false;
	    
	    try{
	        ret = this.verify(step.getBytes());
	    } catch (Exception e) {
	    	try {
	        ret = this.verify(Base64Util.decode(step.getBytes()));
	    	} catch (Exception s) {
	    		INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + step
	    				+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
	    		LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    		throw new INICoreException(s);
	    	}
	    }
	    return ret;
	}
	
	public boolean verify(byte[] data) throws INICoreException {
		// Verifies without decrypting attributes or building buffer.
		return verify(data, false);
	}
	
	/**
	 * Same flow as verify(byte[], String) but without the content argument, and every error is
	 * logged and reported as false.
	 */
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
					INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[94], decodeKey | 0x108, -14520));
					return true;
				}
				else {
					INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[542], 2085, -14520));
					return false;
				}
				
			}
			
			VerifyingSigner[] verifiedSignerInfo = signedData.verify(key);

			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[133], 1667, -14520) + verifiedSignerInfo.length
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

			for(int i=0;i<verifiedSignerInfo.length;i++) {
				result = verifiedSignerInfo[i].getVerifyResult();

				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[93], 2468, -14520) + i
						+ decodeString(stringKeys[10], 3056, -stringKeys[805]) + result
						+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
				INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[93], 2468, -14520) + i
						+ decodeString(stringKeys[93], 1057, -stringKeys[805]) + verifiedSignerInfo[i].getSigningTime()
						+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));

				if(result == false) {
					return result;
				}

				signature = verifiedSignerInfo[i].getSignature();
			}
			
			// Reached only after every signer passes; with no signers, the index throws and the
			// method returns false through the catch.
			simpleSignatureData = verifiedSignerInfo[0].getSimpleSignatureData();
			
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(stringKeys[107], decodeKey | 0x329, -14520));
			
			// Only with authorCert are the unauthenticated attributes decrypted and buffer built.
			if (authorCert) {
				loadAttributes(verifiedSignerInfo);
				buffer = encodeContent(cont);
			}

		}
		catch(ASN1Exception ae) {
			// Each catch logs a hex dump of the input and returns false.
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);
			INICoreException ice = new INICoreException(ae);
			ice.setErrorCode(decodeString(stringKeys[135], 2795, -14523));

			return false;
		}
		catch(INICoreException ie) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
					+ decodeString(stringKeys[98], stringKeys[98] | 0x598, -stringKeys[805]));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
			INICoreException ice = new INICoreException(ie);
			ice.setErrorCode(decodeString(stringKeys[135], stringKeys[135] | 0x709, -14523));

			return false;
		}
		catch(Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[149], decodeKey | 0x743, decodeKey | 0x668) + Hex.dumpHex(data)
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
		// Verifies only the first SignerInfo. Its certificate is found among the embedded ones by
		// serial number and issuer name text, and java.security.Signature checks the encrypted
		// digest directly over the raw content bytes, without authenticated attributes. A false
		// result is returned as is. A missing signer, a missing certificate or any other exception
		// becomes a plain Exception carrying the cause text.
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
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[1251], 482, -14520));
				int key = stringKeys[1060] - 1;
				throw new Exception(decodeString(key, key | 0x391, decodeKey | 0xffffc721));
			}
			// The algorithm name comes from decodeString and matches the one getSignatureObject
			// reports for version 255 entries.
			Signature s = Signature.getInstance(decodeString(stringKeys[257], 3112, -14523));
			s.initVerify(signerCert.getPublicKey());
			s.update(d.getRawContent());
			return s.verify(signature);
		}
		catch(Exception ex){
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(stringKeys[215], stringKeys[215] | 0xd2, -14520));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
			throw new Exception(decodeString(stringKeys[1060] - 1, 2817, decodeKey | 0xffffc723) + ex.toString());
		}
	}
}
