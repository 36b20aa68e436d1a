package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.core.crypto.INISignature;
import com.lordara.x509.Certificates;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements the BasicOCSPResponse structure
 */
public class BasicResponse extends ASN1Object implements OCSPResponseType {
   /**
    * Fixed byte table that the decodeString method below reads; its bytes must not be reordered or
    * edited.
    */
   private static final byte[] encodedStrings =
      {65,16,0,120,-45,-3,-19,7,-6,-13,-5,-13,-3,-16,0,-11,-5,-15,-1,
       -15,-1,-17,1,-14,-12,2,-11,-5,-11,-39,-11,60,-59,-30,-6,-15,5,-27,-9,-5,5};

   // Decodes a string of (20 - len) characters from the encoded table
   private static String decodeString(int start, int seed, int len) {
      byte[] chars = new byte[20 - len];
      int idx = 0;
      int next = 29 - start;
      int decodeValue = 49 + seed;
      byte[] data = encodedStrings;

      if (data == null) {
         decodeValue = next - chars.length - 8;
         next++;
         idx = 0;
      }
      while (true) {
         chars[idx++] = (byte)decodeValue;

         if (idx == chars.length) {
            break;
         }

         decodeValue = decodeValue - data[next] - 8;
         next++;
      }

      return new String(chars, 0);
   }

   /**
    * Built once at class load from the encoded table.
    */
   private static final ASN1OID typeOid = new ASN1OID(
      decodeString(-encodedStrings[6], encodedStrings[2], encodedStrings[2]));

   /**
    * Set by the setters that change tbsResponseData fields, so getTBSResponse re-encodes instead
    * of returning encodedTBSRep.
    */
   protected boolean tbsModified;
   private AlgorithmID sigAlg;
   private ASN1BitString signature;
   private Certificates certs;

   /**
    * Kept one higher than the encoded INTEGER: 1 means the DEFAULT v1 (encoded 0) and 2 means
    * encoded 1.
    */
   private int version = 1;
   private ResponderID responderID;
   private Date producedAt;
   private Vector responses;
   private Extensions extensions;

   /**
    * DER bytes of tbsResponseData; signing and verifying both run over exactly these bytes.
    */
   protected byte[] encodedTBSRep;

   public BasicResponse() {
      responderID = new ResponderID();
      responses = new Vector(4);
      extensions = new Extensions();
      sigAlg = new AlgorithmID();
      certs = new Certificates();
   }

   /**
    * Adds certificate status of a certificate.
    * @param c certificate ID
    * @param status of the certificate
    * @param pthisupdate - this update time
    */
   public void add(CertID c, int status, Date pthisupdate) {
      add(c, status, null, pthisupdate, null);
   }

   /**
    * Adds certificate status of a certificate.
    * @param c certificate ID
    * @param status of the certificate
    * @param pthisupdate - this update time
    * @param nextUpdate - next OCSP response update time (can be null)
    */
   public void add(CertID c, int status, Date pthisupdate, Date nextUpdate) {
      add(c, status, null, pthisupdate, nextUpdate);
   }

   /**
    * Adds certificate status of a certificate.
    * @param c certificate ID
    * @param status of the certificate
    * @param revocationDate date the certificate revoked in case of status is "revoked"
    * @param pthisupdate - this update time
    * @param nextUpdate - next OCSP response update time (can be null)
    */
   public void add(CertID c, int status, Date revocationDate, Date pthisupdate, Date nextUpdate) {
      SingleResponse sr = new SingleResponse();
      sr.setCertID(c);
      sr.setStatus(status);
      sr.setThisUpdate(pthisupdate);

      if (nextUpdate != null) {
         sr.setNextUpdate(nextUpdate);
      }

      if (revocationDate != null) {
         sr.setStatusRevoked(revocationDate);
      }

      add(sr);
   }

   /**
    * Adds SingleResponse. SingleResponse keeps the certificate status of a certificate
    */
   public void add(SingleResponse sr) {
      responses.addElement(sr);
   }

   /**
    * add certificates that may help to verify this response signature
    * @param c Certificate
    */
   public void addCert(X509Certificate c) {
      certs.add(c);
      // Certificates lie outside tbsResponseData, so only modified is set and the signed bytes
      // stay valid.
      modified = true;
   }

   /**
    * adds the given extension to the end of the extension list.
    */
   public void addExtension(Extension ext) {
      tbsModified = true;
      extensions.add(ext);
   }

   /**
    * removes all the extensions in the response.
    */
   public void clearExtensions() {
      tbsModified = true;
      extensions.clear();
   }

   /**
    * decode BasicOCSPResponse based on the range of DER encoding
    */
   @Override
   public void decode(ASN1Decoder d) throws ASN1Exception {
      // Outer BasicOCSPResponse SEQUENCE; the next one is tbsResponseData.
      int seq = d.decodeSequence();

      int seq1 = d.decodeSequence();

      // An absent [0] is the DEFAULT version, stored as 1.
      if (d.nextIsDefault(ASN1Tag.makeExplicitTag(0))) {
         version = 1;
      } else {
         int ver = d.decodeExplicit(ASN1Tag.makeContextTag(0));

         version = d.decodeIntegerAsInt();
         // Keeps the one-higher convention of the version field, e.g. an encoded 0 becomes 1.
         version++;

         d.endOf(ver);
      }

      responderID.decode(d);

      producedAt = d.decodeGeneralizedTime();

      // Cleared first so decoding into a reused object replaces the earlier responses instead of
      // appending to them.
      responses.clear();

      int respseq = d.decodeSequenceOf();

      // An empty SEQUENCE OF ends at once and leaves no responses.
      while (true) {
         if (d.endOf(respseq)) {
            break;
         }

         SingleResponse sr = new SingleResponse();
         sr.decode(d);
         responses.addElement(sr);
      }

      extensions.clear();

      if (d.nextIsOptional(ASN1Tag.makeExplicitTag(1)) == false) {
         int exts = d.decodeExplicit(ASN1Tag.makeContextTag(1));
         extensions.decode(d);

         d.endOf(exts);
      }

      // The signature is not compared here; getTBSResponse re-encodes from the decoded fields, so
      // verification depends on that encoding matching the bytes the responder signed.
      d.endOf(seq1);
      tbsModified = true;

      sigAlg.decode(d);
      signature = d.decodeBitString();

      certs.clear();

      // certs is the optional explicit [0] after the signature.
      if (d.nextIsOptional(ASN1Tag.makeExplicitTag(0)) == false) {
         int certystart = d.decodeExplicit(ASN1Tag.makeContextTag(0));
         certs.decode(d);

         d.endOf(certystart);
      }

      d.endOf(seq);
   }

   /**
    * encode BasicOCSPResponse based on the range of DER encoding
    */
   @Override
   public void encode(ASN1Encoder e) throws ASN1Exception {
      int seq = e.encodeSequence();

      // Writes the cached tbsResponseData bytes, so the output holds what sign() signed.
      e.encodeAny(getTBSResponse());

      sigAlg.encode(e);
      e.encodeBitString(signature);

      // Optional field: omitted entirely when there are no certificates.
      if (certs.size() > 0) {
         int ind = e.encodeExplicit(ASN1Tag.makeContextTag(0));
         certs.encode(e);
         e.endOf(ind);
      }

      e.endOf(seq);
   }

   /**
    * Gets the certificates that may help to verify this response signature.
    * @return the certificates in this OCSP response
    */
   @Override
   public X509Certificate[] getCerts() {
      return certs.getCertificates();
   }

   /**
    * gets the value of the extension.
    * @param oid the OID of extension
    * @return null if not found
    */
   public byte[] getExtensionValue(String oid) {
      Extension ext = extensions.getExtension(oid);

      if (ext != null) {
         return ext.getExtValue();
      } else {
         return null;
      }
   }

   /**
    * Gets the time of OCSPResponse built.
    * @return the time of OCSPResponse built
    */
   public Date getProducedAt() {
      // Returns a copy; throws NullPointerException if producedAt was never set, decoded or filled
      // in by encoding.
      return new Date(producedAt.getTime());
   }

   /**
    * gets individual SingleResponse
    * @param idx Index of SingleResponse (0-based)
    * @return SingleResponse object. null if no index found
    * @see #size()
    */
   public SingleResponse getResponseAt(int idx) {
      // Out-of-range indexes, including negative ones, return null instead of throwing.
      if ((idx >= 0) && (idx <= (responses.size() - 1))) {
         return (SingleResponse)responses.elementAt(idx);
      } else {
         return null;
      }
   }

   /**
    * gets all the SingleResponse
    */
   @Override
   public Enumeration getResponses() {
      // Vector.elements() is backed by the vector, so adding during enumeration affects it.
      return responses.elements();
   }

   /**
    * gets signature algorithm name of this response
    * @return signature algorithm
    */
   public String getSigAlgName() {
      return sigAlg.getAlgName();
   }

   /**
    * gets signature algorithm OID of this response
    * @return signature algorithm OID
    */
   public String getSigAlgOID() {
      return sigAlg.getAlg();
   }

   /**
    * gets signature algorithm parameters
    * @return signature algorithm parameters
    */
   public byte[] getSigAlgParams() {
      return sigAlg.getParameter();
   }

   /**
    * gets actual signature field
    * @return signature of this response
    */
   public byte[] getSignature() {
      return signature.getAsByteArray();
   }

   /**
    * returns plain data part of BasicOCSPResponse
    * @return plain data in BasicOCSPResponse structure
    * @throws ASN1Exception object structure is invalid
    */
   public byte[] getTBSResponse() throws ASN1Exception {
      // Re-encode when a setter flagged a change or nothing has been encoded yet.
      if (tbsModified || (encodedTBSRep == null)) {
         DEREncoder e = new DEREncoder();
         int inodeSeq = e.encodeSequence();

         // Version 1 is the DEFAULT and is left out under DER; version 2 writes INTEGER 1.
         if (version > 1) {
            int vi = e.encodeExplicit(ASN1Tag.makeContextTag(0));
            e.encodeInteger(version - 1);
            e.endOf(vi);
         }

         e.encodeAny(responderID.getEncoded());

         // An unset time becomes the moment of first encoding, and later calls keep that value.
         if (producedAt == null) {
            producedAt = new Date();
         }

         e.encodeGeneralizedTime(producedAt);

         int response = e.encodeSequenceOf();

         for (int i = 0; i < responses.size(); i++) {
            ((SingleResponse)responses.elementAt(i)).encode(e);
         }

         e.endOf(response);

         if (extensions.size() > 0) {
            int exti = e.encodeExplicit(ASN1Tag.makeContextTag(1));
            extensions.encode(e);
            e.endOf(exti);
         }

         e.endOf(inodeSeq);

         // Bytes are taken before finish() releases the encoder.
         encodedTBSRep = e.toByteArray();
         e.finish();
         tbsModified = false;
      }
      return encodedTBSRep;
   }

   @Override
   public ASN1OID getType() {
      return typeOid;
   }

   /**
    * gets version of this BasicOCSPResponse
    */
   public int getVersion() {
      return version;
   }

   /**
    * indicates whether this response is signed or not
    * @return true if this response signed
    */
   public boolean isSigned() {
      // signature stays null until setSignature, sign or decode fills it.
      return (sigAlg != null) && (signature != null);
   }

   /**
    * removes the specified extension from the BasicOCSPResponse.
    */
   public void removeExtension(String oid) {
      tbsModified = true;
      extensions.remove(oid);
   }

   /**
    * set attributes to OCSPResponse object
    *
    * @param key type OID (not used)
    * @param value encoded object in byte array
    */
   @Override
   public void set(ASN1OID key, byte[] value) throws ASN1Exception {
      // key is ignored; value must be a whole BasicOCSPResponse. The flags are set afterwards so
      // the next getTBSResponse re-encodes from the decoded fields.
      decode(new DERDecoder(value));
      tbsModified = true;
      modified = true;
   }

   /**
    * time when this BasicOCSPResponse was signed.
    */
   public void setProducedAt(Date time) {
      tbsModified = true;
      // Stores a copy so later changes to the caller's Date do not change the signed time; a null
      // time throws NullPointerException.
      producedAt = new Date(time.getTime());
   }

   /**
    * set the ResponderID for this BasicOCSPResponse
    * @param value ResponderID object
    */
   public void setResponderID(ResponderID value) {
      responderID = value;
      tbsModified = true;
   }

   /**
    * set signature algorithm
    * @param algid Signature algorithm
    */
   public void setSigAlg(AlgorithmID algid) {
      // Sets neither flag; the algorithm lies outside tbsResponseData.
      sigAlg = algid;
   }

   /**
    * set signature
    * @param sig signature value
    */
   public void setSignature(byte[] sig) {
      // Reuses the existing bit string when there is one.
      if (signature == null) {
         signature = new ASN1BitString();
      }
      signature.setByteArray(sig);
      modified = true;
   }

   /**
    * set BasicOCSPResponse version
    * @param v Version of this BasicOCSPResponse
    */
   public void setVersion(int v) {
      tbsModified = true;
      version = v;
   }

   /**
    * Sign this response
    * @param pk signer's private key
    * @param algid signature algorithm
    */
   public void sign(PrivateKey pk, AlgorithmID algid) throws OCSPException {
      // The provider name is ignored by the three-argument form.
      sign(pk, algid, decodeString(25, 24, -encodedStrings[9]));
   }

   /**
    * Sign this response
    * @param pk signer's private key
    * @param algid signature algorithm
    * @param provider provider name (not used)
    */
   public void sign(PrivateKey pk, AlgorithmID algid, String provider)
      throws OCSPException {
      try {
         // Stores a clone so later changes to algid do not alter the recorded algorithm;
         // tbsModified forces the signature over freshly encoded fields.
         sigAlg = (AlgorithmID)algid.clone();
         tbsModified = true;

         if (signature == null) {
            signature = new ASN1BitString();
         }

         INISignature sig = new INISignature();
         byte[] sigbytes = sig.doSign(pk, getTBSResponse(), algid.getAlgName());
         signature.setByteArray(sigbytes);
         modified = true;
      } catch (Exception e) {
         // Any failure, including a null key or algorithm, surfaces as OCSPException.
         throw new OCSPException(e);
      }
   }

   /**
    * returns number of SingleResponses in this response
    * @return number of SingleResponse
    */
   public int size() {
      return responses.size();
   }

   /**
    * Verify the signature field according to the specified public key
    * @param pk Public key to verify the signature
    * @exception OCSPException OCSPException will thrown when the signature is invalid
    *    against specified public key or cannot be verified
    * @see com.lordara.core.ocsp.OCSPException
    */
   @Override
   public void verify(PublicKey pk)
      throws OCSPException {
      // The provider name is ignored by the two-argument form.
      verify(pk, decodeString(25, 24, -encodedStrings[9]));
   }

   /**
    * Verify the signature field according to the specified public key
    * @param pk Public key to verify the signature
    * @param provider provider name (not used)
    * @exception OCSPException OCSPException will thrown when the signature is invalid
    *    against specified public key or cannot be verified
    * @see com.lordara.core.ocsp.OCSPException
    */
   public void verify(PublicKey pk, String provider)
      throws OCSPException {
      boolean r;

      try {
         INISignature verifier = new INISignature();
         // Uses the algorithm recorded in this response, not one chosen by the caller.
         r = verifier.doVerify(pk, getTBSResponse(), getSignature(), getSigAlgName());
      } catch (Exception e) {
         throw new OCSPException(e);
      }

      // A failed check is reported only as an exception; returning normally means the signature
      // matched.
      if (r == false) {
         throw new OCSPException(
            decodeString(encodedStrings[2], -encodedStrings[21], encodedStrings[7]));
      }
   }
}
