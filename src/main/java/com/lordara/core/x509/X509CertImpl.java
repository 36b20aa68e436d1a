/*
 * Builds a certificate object that parses DER bytes once through the base class and once more into
 * a separate base instance. From that second instance it copies the version, serial, names,
 * validity, algorithms, encoded key, several extensions rendered as text, a digest of the whole
 * encoding and VID hashed data into its own fields. Overridden getters and setters read and write
 * those fields, so callers see the copied values and not the base class's state. All fixed text,
 * including extension identifiers, labels and digest algorithm names, is rebuilt at run time by
 * decodeString from a shared byte table. toString joins every field into one report.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Enumeration;

/**
 * 인증서의 각각의 필드 값을 따로 따로 저장하고 읽는 클래스
 */
public class X509CertImpl extends com.lordara.x509.X509CertImpl {
 /**
  * Each field below is filled only by parseCertificate through the setters; fields for absent
  * extensions stay null.
  */
 private int version;
 private BigInteger serialNumber;
 private String subjectDn;
 private String issuerDn;
 private String sigAlgName;
 private Date notBefore;
 private Date notAfter;
 private String publicKeyAlgName;
 private byte[] publicKeyBytes;
 /**
  * Holds the algorithm name, and for keys that pass the check in parseCertificate, the RSA modulus
  * bit length wrapped between two decoded strings.
  */
 private String publicKeyAlgInfo;
 private String subjectKeyIndent;
 private String authorityKey;

 /**
  * Names of the key usage bits that are set, each followed by the separator; stays null when the
  * certificate has no key usage.
  */
 private String keyUsages;
 private String subjectAltNames;
 private String crlDistPoint;
 private String aia;
 private String policy;
 /**
  * Digest of the full DER encoding, computed at the end of parseCertificate.
  */
 private byte[] thumbPrint;
 /**
  * Hashed VID data taken from a matching otherName in the subject alternative names; stays null
  * when none matches.
  */
 private byte[] vid;


 /**
  * Mixed into several decodeString arguments by subtraction, OR and unsigned shift; it is not
  * final, so changing it moves every lookup that uses it.
  */
 private static int tableOffset = 148;

 /**
  * Read only by decodeString and as a source of start, length and key arguments; each entry is a
  * difference applied to the previous character, so editing one entry changes every string decoded
  * across it and every argument read from it.
  */
 private static final byte[] stringTable = {
         5, 
         -5, 
         91, 
         -90, 
         -6, 
         -2, 
         -11, 
         31, 
         25, 
         -47, 
         46, 
         -6, 
         11, 
         12, 
         -3, 
         2, 
         18, 
         0, 
         -3, 
         14, 
         11, 
         42, 
         -14, 
         15, 
         2, 
         -1, 
         -19, 
         31, 
         25, 
         -84, 
         31, 
         -21, 
         33, 
         55, 
         12, 
         -4, 
         5, 
         -41, 
         38, 
         3, 
         11, 
         12, 
         -3, 
         2, 
         18, 
         -30, 
         36, 
         3, 
         18, 
         42, 
         -14, 
         15, 
         2, 
         -1, 
         -19, 
         31, 
         25, 
         -51, 
         48, 
         0, 
         13, 
         8, 
         -4, 
         16, 
         -7, 
         10, 
         -26, 
         24, 
         17, 
         -3, 
         -64, 
         31, 
         -21, 
         25, 
         18, 
         -3, 
         -6, 
         -13, 
         39, 
         -4, 
         10, 
         11, 
         -79, 
         31, 
         -21, 
         33, 
         55, 
         12, 
         -4, 
         5, 
         -41, 
         31, 
         25, 
         -51, 
         43, 
         16, 
         -8, 
         5, 
         13, 
         -3, 
         14, 
         11, 
         27, 
         3, 
         12, 
         -8, 
         24, 
         6, 
         2, 
         -8, 
         -31, 
         48, 
         0, 
         13, 
         8, 
         -4, 
         16, 
         -7, 
         10, 
         -26, 
         24, 
         17, 
         -3, 
         -64, 
         31, 
         -21, 
         6, 
         -13, 
         2, 
         9, 
         1, 
         11, 
         2, 
         4, 
         3, 
         9, 
         3, 
         5, 
         5, 
         5, 
         9, 
         -1, 
         8, 
         4, 
         3, 
         8, 
         2, 
         8, 
         25, 
         18, 
         -3, 
         -6, 
         -13, 
         39, 
         -4, 
         10, 
         11, 
         -79, 
         31, 
         -21, 
         16, 
         16, 
         2, 
         0, 
         10, 
         16, 
         10, 
         -84, 
         31, 
         31, 
         25, 
         -49, 
         39, 
         18, 
         7, 
         -28, 
         27, 
         3, 
         12, 
         -8, 
         0, 
         -31, 
         31, 
         -21, 
         20, 
         18, 
         6, 
         -5, 
         11, 
         4, 
         -73, 
         31, 
         -21, 
         42, 
         -14, 
         15, 
         2, 
         -1, 
         -19, 
         31, 
         25, 
         -84, 
         31, 
         -21, 
         47, 
         5, 
         7, 
         -11, 
         18, 
         -41, 
         15, 
         -41, 
         31, 
         -21, 
         5, 
         5, 
         5, 
         51, 
         38, 
         10, 
         -46, 
         42, 
         19, 
         -10, 
         18, 
         -77, 
         31, 
         -21, 
         42, 
         -14, 
         15, 
         2, 
         -1, 
         -19, 
         31, 
         25, 
         -51, 
         48, 
         0, 
         13, 
         8, 
         -4, 
         16, 
         -7, 
         10, 
         -31, 
         42, 
         -3, 
         14, 
         -74, 
         31, 
         -21, 
         1, 
         12, 
         -2, 
         9, 
         12, 
         -6, 
         10, 
         3, 
         1, 
         12, 
         -2, 
         9, 
         12, 
         -6, 
         10, 
         4, 
         1, 
         12, 
         -2, 
         9, 
         12, 
         -6, 
         10, 
         7, 
         31, 
         25, 
         -31, 
         35, 
         -13, 
         11, 
         3, 
         -64, 
         31, 
         -21, 
         42, 
         3, 
         7, 
         16, 
         -14, 
         16, 
         -71, 
         56, 
         27, 
         3, 
         12, 
         -8, 
         24, 
         6, 
         2, 
         -8, 
         46, 
         -6, 
         11, 
         12, 
         -3, 
         2, 
         18, 
         -30, 
         36, 
         3, 
         18, 
         38, 
         4, 
         -60, 
         42, 
         24, 
         16, 
         10, 
         -12, 
         10, 
         -3, 
         24, 
         -6, 
         11, 
         4, 
         2, 
         5, 
         5, 
         5, 
         51, 
         38, 
         10, 
         -45, 
         40, 
         6, 
         14, 
         8, 
         -8, 
         -64, 
         31, 
         -21, 
         20, 
         -1, 
         12, 
         27, 
         3, 
         12, 
         1, 
         12, 
         -2, 
         9, 
         12, 
         -6, 
         8, 
         11, 
         1, 
         12, 
         -2, 
         9, 
         12, 
         -6, 
         8, 
         8, 
         39, 
         -14, 
         13, 
         0, 
         3, 
         22, 
         -43, 
         15, 
         -41, 
         31, 
         -21, 
         -8, 
         0, 
         -31, 
         31, 
         -21, 
         33, 
         55, 
         12, 
         -4, 
         5, 
         -41, 
         34, 
         24, 
         -14, 
         -23, 
         46, 
         -6, 
         11, 
         12, 
         -3, 
         2, 
         18, 
         0, 
         -3, 
         14, 
         11, 
         23, 
         0, 
         -24, 
         -12, 
         41, 
         38, 
         3, 
         17, 
         -6, 
         6, 
         -64, 
         74, 
         24, 
         -16, 
         7, 
         16, 
         9, 
         -6, 
         11, 
         4, 
         -73, 
         84, 
         -7, 
         5, 
         23, 
         2, 
         -8, 
         4, 
         2, 
         10, 
         0, 
         13, 
         -3, 
         8, 
         2, 
         12, 
         -2, 
         12, 
         -2, 
         14, 
         -4, 
         8, 
         2, 
         8, 
         23, 
         18, 
         -4, 
         -3, 
         16, 
         -25, 
         44, 
         -3, 
         -6, 
         8, 
         18, 
         -77, 
         31, 
         -21, 
         71, 
         12, 
         16, 
         4, 
         -69 };


 /**
  * super parses der for the base class, then parseCertificate parses the same bytes again; an
  * exception from either propagates out of the constructor, so no partly filled object is
  * returned.
  */
 public X509CertImpl(byte[] der) throws Exception {
  super(der);
  parseCertificate(der);
 }

 // 문자열 테이블의 차분 값을 누적하여 문자열을 복원한다
 private static String decodeString(int startIndex, int length, int key) {
  byte[] stringTable = X509CertImpl.stringTable;
  // One slot more than length is allocated, so length counts table differences, not characters.
  byte[] result = new byte[length + 1];
  int resultIndex = 0;
  // The first character is key + 13; each next one is the previous value plus the next table entry
  // minus 5, reading from startIndex + 5.
  int tempKey = key + 13;
  int i = startIndex + 4;

  if (stringTable == null) {
   tempKey = i + tempKey - 5;
  }
  while (true) {
   result[resultIndex++] = (byte) tempKey;
   // The loop ends right after the last slot is written, so the last entry read is at startIndex +
   // 4 + length.
   if (resultIndex == result.length) {
    break;
   }
   i++;
   tempKey = tempKey + stringTable[i] - 5;
  }
  // This hibyte constructor turns each byte, taken as 0 to 255, into one char with high byte 0;
  // the byte cast keeps only the low 8 bits of the running value.
  return new String(result, 0);
 }

 private void parseCertificate(byte[] bCert) throws Exception {
  // Fields are read from this separate instance because this class's overridden getters return its
  // own fields, which are still null at this point.
  com.lordara.x509.X509CertImpl x509Cert = new com.lordara.x509.X509CertImpl(bCert);
  setVersion(x509Cert.getVersion());
  setSerialNumber(x509Cert.getSerialNumber());
  // The subject uses the principal's toString while the issuer uses getName, so the two strings
  // may come from different renderings.
  setSubjectDN(x509Cert.getSubjectDN().toString());
  setIssuerDN(x509Cert.getIssuerDN().getName());
  setSigAlgName(x509Cert.getSigAlgName());
  setNotBefore(x509Cert.getNotBefore());
  setNotAfter(x509Cert.getNotAfter());
  setPublicKeyAlgName(x509Cert.getPublicKey().getAlgorithm());
  // getPublicKey is called again for each use rather than held in a local.
  setPublicKey(x509Cert.getPublicKey().getEncoded());

  // 공개키 사이즈 가져오기
  String infoTemp = "";
  byte[] bTemp = stringTable;
  // The upper-cased algorithm name is searched for a decoded string; the matching branch casts the
  // key to RSAPublicKey, and any other algorithm stores only its plain name.
  if (x509Cert.getPublicKey().getAlgorithm().toUpperCase().indexOf(decodeString(121, bTemp[15], -bTemp[464])) != -1) {
   infoTemp += x509Cert.getPublicKey().getAlgorithm();
   bTemp = stringTable;
   infoTemp += decodeString(tableOffset - 5, bTemp[17], bTemp[102]);
   // The modulus bit length is appended as decimal text between the two decoded strings.
   infoTemp += ((RSAPublicKey) x509Cert.getPublicKey()).getModulus().bitLength();
   bTemp = stringTable;
   infoTemp += decodeString(455, bTemp[0], bTemp[222]);
  } else {
   infoTemp += x509Cert.getPublicKey().getAlgorithm();
  }
  setPublicKeyAlgInfo(infoTemp);
  ASN1OID asn1OID;
  byte[] temp;
  // Subject Key Indentifier
  temp = x509Cert.getExtensionValue(decodeString(352, stringTable[61], tableOffset >>> 2));
  if (temp != null) {
   SubjectKeyIdentifier skiExt = new SubjectKeyIdentifier(temp);
   setSubjectKeyIndent(skiExt.toString());
  }

  // Authority Key Indentifier
  asn1OID = new ASN1OID(decodeString(263, stringTable[61], tableOffset >>> 2));
  temp = x509Cert.getExtensionValue(asn1OID);
  if (temp != null) {
   AuthorityKeyIdentifier akiExt = new AuthorityKeyIdentifier(temp);
   setAuthorityKey(akiExt.toString());
  }

  // KEY USAGE TABLE

  boolean[] keyUsage = x509Cert.getKeyUsage();
  if (keyUsage != null) {
   String KeyUse = "";

   // Nine decoded names, where position i names bit i of the keyUsage array.
   String[] Keys = {
           decodeString(281, stringTable[63], stringTable[33]),
           decodeString(308, stringTable[19], 65),
           decodeString(stringTable[15], stringTable[19], stringTable[19] | 48),
           decodeString(382, stringTable[23], stringTable[33]),
           decodeString(86, stringTable[12], 62),
           decodeString(164, stringTable[65], stringTable[65] | 52),
           decodeString(338, stringTable[107], stringTable[107] | 48),
           decodeString(297, stringTable[12], stringTable[293]),
           decodeString(stringTable[32], stringTable[12], stringTable[33])};

   for (int i = 0; i < keyUsage.length; i++) {
    if (keyUsage[i] == true) {
     // The separator is the same decoded string toString uses, so a non-empty list ends with it;
     // when no bit is set the stored value is an empty string, not null.
     KeyUse += Keys[i] + decodeString(322, stringTable[130], stringTable[17]);
    }
   }
   setKeyUsage(KeyUse);
  }

  // SUBJECT ALTERNATIVE NAME TABLE
  byte[] subjectAltName = x509Cert.getExtensionValue(decodeString(344, stringTable[61], tableOffset >>> 2));
  // VID 부분 추가
  byte[] bVID = null;
  // The subject alternative name text and VID are only handled when the extension is present.
  if (subjectAltName != null) {
   if (subjectAltName != null) {
    // The names are read from the parsed SubjectAltName rather than from the raw extension bytes
    // fetched above.
    SubjectAltName ss = x509Cert.getSubjectAltName();
    for (Enumeration en = ss.elements(); en.hasMoreElements(); ) {
     GeneralName gn = (GeneralName) en.nextElement();
     // Only otherName entries, type 0, are considered; the first one whose OID equals the decoded
     // identifier is used.
     if (gn.getType() == 0) { //otherName
      AnotherName an = (AnotherName) gn.getGeneralNameInterface();
      if (an.getOID().equals(decodeString(123, stringTable[184], stringTable[46]))) {
       byte[] idVIDData = an.getBytes();
       IdentifyData idData = new IdentifyData();
       // The otherName's bytes are decoded as IdentifyData to reach the user info and its VID.
       idData.decode(idVIDData);
       // A failed decode throws its own ASN1Exception. A null user info throws with the same
       // message as a missing VID.
       VIDUserInfo vidUser = idData.getUserInfo();
       if (vidUser == null) {
        // Both checks throw the same decoded message, so a caller cannot tell a missing user info
        // from a missing VID.
        throw (new Exception(decodeString(397, -stringTable[175], stringTable[217] + 1)));
       }
       VID vid = vidUser.getVID();
       if (vid == null) {
        throw (new Exception(decodeString(397, -stringTable[175], stringTable[217] + 1)));
       }
       bVID = vid.getHashedData();
       // Stops at the first match, so later otherName entries with the same OID are ignored.
       break;
      }
     }
    }
   }
   // setVid ignores null, so when no otherName matches, vid keeps its initial null.
   setVid(bVID);
   // The stored text is the toString of a second getSubjectAltName call.
   String message = x509Cert.getSubjectAltName().toString();
   setSubjectAltName(message);
  }

  // CRL DISTRIBUTION POINTS
  temp = x509Cert.getExtensionValue(decodeString(tableOffset | 99, stringTable[61], tableOffset >>> 2));
  if (temp != null) {
   CRLDistPoints crl = new CRLDistPoints(temp);
   String message = crl.toString();
   setCrlDistPoint(message);
  }

  // AUTHORITY INFORMATION ACCESS
  temp = x509Cert.getExtensionValue(decodeString(425, stringTable[63], stringTable[46]));
  if (temp != null) {
   AuthorityInfoAccess aia = new AuthorityInfoAccess(temp);
   String message = aia.toString();
   setAia(message);
  }

  // CERTIFICATE POLICIES
  temp = x509Cert.getExtensionValue(decodeString(tableOffset | 107, stringTable[61], tableOffset >>> 2));
  if (temp != null) {
   CertificatePolicies cp = new CertificatePolicies(temp);
   String message = cp.toString();
   setPolicy(message);
  }

  INIMessageDigest md = new INIMessageDigest();
  // The digest covers the certificate's full DER encoding, using the algorithm named by a decoded
  // string.
  byte[] mdTemp = md.doDigest(x509Cert.getEncoded(), decodeString(stringTable[25], stringTable[39], stringTable[460] - 1));
  setThumbPrint(mdTemp);
 }

 public String getAia() {
  return aia;
 }

 public String getAuthorityKey() {
  return authorityKey;
 }

 public String getCrlDistPoint() {
  return crlDistPoint;
 }


 public String getIssuerDn() {
  return issuerDn;
 }

 public String getKeyUsages() {
  return keyUsages;
 }


 /**
  * Overrides like this return the values copied in parseCertificate instead of the base class's
  * own state.
  */
 @Override
 public Date getNotAfter() {
  return notAfter;
 }

 @Override
 public Date getNotBefore() {
  return notBefore;
 }

 public String getPolicy() {
  return policy;
 }

 public String getPublicKeyAlgInfo() {
  return publicKeyAlgInfo;
 }

 public String getPublicKeyAlgName() {
  return publicKeyAlgName;
 }

 /**
  * Returns the array held by this object, which setPublicKey filled with a copy.
  */
 public byte[] getPublicKeyByte() {
  return publicKeyBytes;
 }

 @Override
 public BigInteger getSerialNumber() {
  return serialNumber;
 }

 @Override
 public String getSigAlgName() {
  return sigAlgName;
 }

 public String getSubjectAltNames() {
  return subjectAltNames;
 }

 public String getSubjectDn() {
  return subjectDn;
 }

 public String getSubjectKeyIndent() {
  return subjectKeyIndent;
 }

 public byte[] getThumbPrint() {
  return thumbPrint;
 }


 @Override
 public int getVersion() {
  return version;
 }

 public byte[] getVid() {
  return vid;
 }

 public void setAia(String aia) {
  this.aia = aia;
 }

 public void setAuthorityKey(String authorityKey) {
  this.authorityKey = authorityKey;
 }

 public void setCrlDistPoint(String crlDistPoint) {
  this.crlDistPoint = crlDistPoint;
 }

 /**
  * Overriding these base setters means parseCertificate writes into this class's fields.
  */
 @Override
 public void setIssuerDN(String issuerDn) {
  this.issuerDn = issuerDn;
 }

 public void setKeyUsage(String keyUsages) {
  this.keyUsages = keyUsages;
 }


 @Override
 public void setNotAfter(Date notAfter) {
  this.notAfter = notAfter;
 }

 @Override
 public void setNotBefore(Date notBefore) {
  this.notBefore = notBefore;
 }

 public void setPolicy(String policy) {
  this.policy = policy;
 }

 /**
  * Stores a copy of key, so later changes to the caller's array do not affect it; a null key
  * throws NullPointerException at key.length.
  */
 public void setPublicKey(byte[] key) {
  publicKeyBytes = new byte[key.length];
  System.arraycopy(key, 0, publicKeyBytes, 0, key.length);
 }

 public void setPublicKeyAlgInfo(String publicKeyAlgInfo) {
  this.publicKeyAlgInfo = publicKeyAlgInfo;
 }

 public void setPublicKeyAlgName(String publicKeyAlgName) {
  this.publicKeyAlgName = publicKeyAlgName;
 }

 @Override
 public void setSerialNumber(BigInteger serialNumber) {
  this.serialNumber = serialNumber;
 }

 public void setSigAlgName(String sigAlgName) {
  this.sigAlgName = sigAlgName;
 }

 public void setSubjectAltName(String subjectAltNames) {
  this.subjectAltNames = subjectAltNames;
 }

 @Override
 public void setSubjectDN(String subjectDn) {
  this.subjectDn = subjectDn;
 }

 public void setSubjectKeyIndent(String subjectKeyIndent) {
  this.subjectKeyIndent = subjectKeyIndent;
 }

 public void setThumbPrint(byte[] thumbPrint) {
  // Copies the digest the same way as setPublicKey; a null argument throws NullPointerException.
  this.thumbPrint = new byte[thumbPrint.length];
  System.arraycopy(thumbPrint, 0, this.thumbPrint, 0,
          thumbPrint.length);
 }

 public void setVersion(int version) {
  this.version = version;
 }

 public void setVid(byte[] vid) {
  // A null argument is ignored, so an earlier value is never cleared by it.
  if (vid != null) {
   this.vid = new byte[vid.length];
   System.arraycopy(vid, 0, this.vid, 0, vid.length);
  }
 }

 @Override
 public String toString() {
  StringBuffer sb = new StringBuffer();
  // Decoded separator placed after every entry, the same string parseCertificate puts after each
  // key usage name.
  String tempBuffer = decodeString(322, stringTable[130], stringTable[17]);


  // Each entry is a decoded label, the field value and the separator; serialNumber, notBefore and
  // notAfter are dereferenced, so they must have been set.
  sb.append(decodeString(179, stringTable[129], -stringTable[190]) + version + tempBuffer);
  sb.append(decodeString(441, stringTable[19], stringTable[460] - 1) + serialNumber.toString() + tempBuffer);
  sb.append(decodeString(360, stringTable[12], stringTable[460] - 1) + subjectDn + tempBuffer);
  sb.append(decodeString(199, stringTable[65], -stringTable[315]) + issuerDn + tempBuffer);
  sb.append(decodeString(97, stringTable[67], stringTable[460] - 1) + sigAlgName + tempBuffer);
  // This entry has a label and separator but no value.
  sb.append(decodeString(155, stringTable[129], -stringTable[190]) + tempBuffer);
  sb.append(decodeString(323, stringTable[23], stringTable[222]) + notBefore.toString() + tempBuffer);
  sb.append(decodeString(209, stringTable[19], stringTable[222]) + notAfter.toString() + tempBuffer);
  sb.append(decodeString(stringTable[452], stringTable[67], 67) + publicKeyAlgName + tempBuffer);

  // With no public key bytes a fallback decoded text is written; otherwise a label and a hex dump
  // of the encoded key.
  sb.append((new StringBuilder()).append(publicKeyBytes == null ? decodeString(stringTable[63], stringTable[68], 67) : decodeString(tableOffset | 40, stringTable[12], 67) + Hex.dumpHex(publicKeyBytes)).append(tempBuffer).toString());
  sb.append(decodeString(tableOffset | 75, stringTable[67], 67) + publicKeyAlgInfo + tempBuffer);

  // These extension texts have no label, and string concatenation prints a null field as the word
  // null.
  sb.append(subjectKeyIndent + tempBuffer);
  sb.append(authorityKey + tempBuffer);
  // The key usage label sits on its own entry, and the name list follows it after a separator.
  sb.append(decodeString(271, stringTable[65], stringTable[65] | 52) + tempBuffer + keyUsages + tempBuffer);
  sb.append(subjectAltNames + tempBuffer);
  sb.append(crlDistPoint + tempBuffer);
  sb.append(aia + tempBuffer);
  sb.append(policy + tempBuffer);

  // Same pattern as the public key: a fallback text when thumbPrint is null, otherwise a label and
  // its hex dump.
  sb.append((new StringBuilder()).append(thumbPrint == null ? decodeString(68, stringTable[16], stringTable[460]) : decodeString(tableOffset - 5, stringTable[13], stringTable[460]) + Hex.dumpHex(thumbPrint)).append(tempBuffer).toString());
  String message = decodeString(174, stringTable[0], -stringTable[190]);
  // The VID entry uses the decoded label held in message, or a fallback text when vid is null.
  sb.append((new StringBuilder()).append(vid == null ? decodeString(371, stringTable[12], -stringTable[190]) : message + Hex.dumpHex(vid)).append(tempBuffer).toString());
  return sb.toString();
 }
}
