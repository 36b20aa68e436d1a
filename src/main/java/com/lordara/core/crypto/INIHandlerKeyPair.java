/*
 * Static helpers for key material: they generate RSA-style and KCDSA key pairs, encode and decode
 * RSA keys as DER and PEM, wrap private keys in password-protected PKCS#8 structures, unwrap them
 * from files, byte arrays or OpenSSL-style PEM, and move certificate and key pairs in and out of
 * PKCS#12 stores. None of the text the methods use (PEM labels, algorithm and provider names,
 * attribute names, log and error messages) is written as a literal; each piece is rebuilt on
 * demand by decodeString from the shared encodedChars table. Overloads are layered:
 * String-password variants convert to char[] and delegate, and most failures are logged through
 * LogUtil and rethrown as INICoreException. The PKCS#12 loaders re-encrypt every extracted key
 * with getEncryptedPrivateKey, so their output can be read back with loadPrivateKey(byte[], ...).
 */
package com.lordara.core.crypto;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.OpenSSLPEM;
import com.lordara.core.util.PEMInputStream;
import com.lordara.core.util.PEMOutputStream;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pki.pkcs12.CertificateAndPrivateKey;
import com.lordara.pki.pkcs12.LordaraPKCS12Provider;
import com.lordara.pki.pkcs12.PKCS12;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;
import com.lordara.provider.crypto.rsa.RSAPublicKeyImpl;
import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class INIHandlerKeyPair extends CryptoVerification {
   /**
    * Base value that callers combine with bit masks to form decodeString offsets and seeds. For
    * example, decodeOffset | 0x49 is 0x94 | 0x49 = 0xDD = 221. Nothing in this class reassigns it,
    * so every such expression is effectively a constant.
    */
   private static int decodeOffset = 148;
   /**
    * Shared source for decodeString. Callers also read single entries from it and use them as
    * offsets, last indexes or seeds, so the entries cannot be reordered or edited without changing
    * the text that every call site produces.
    */
   private static final short[] encodedChars = new short[]{21, -111, -2, 0, 3303, 1705, -19450, 10773, 4930, -1137, -14526, 21518, -6994, -2338, -12146, 11550, 2970, 1, 5319, -18, -19776, 24, 7, -8, -8, -1, 22, 37, 19, 25, -2, -35, 20, 42, 9, -4, -27, 15, -1, 25, 12, 5, 34, 15, 18, -6, 44, 9, -20, -24, 13, 3, 23, 15, 9, -3, -27, 15, -1, 25, 12, 5, -27, 2, 31, -1, 13, 15, 35, -16, -10, 62, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, -6994, -2338, -12146, 11522, 4238, -1054, 4602, -19284, 36, -23, 38, -24, 28, 5, 49, -33, 15, 2, 7, 19, -1, 22, 5, 50, -41, 31, 8, -1, 6, 21, 4, 11, -6994, -2338, -12146, 11550, 2970, 66, -14546, 14509, 5363, -19842, 14105, -14085, 14854, 3286, 3426, -21526, 17422, -1207, -5281, 4829, 4087, -18, -19776, 24, 21518, -6994, -2338, -12146, 21357, -2965, -18388, 1, 21, -5, 3, 19, 6, 25, 11, 46, -38, 8, 19, -3, 31, -9, 25, 47, -33, 16, -10, 24, 7, 9, 28, 43, -38, 5, 29, 0, 13, 16, 45, -33, 16, -10, -6994, -2338, -12146, 18382, 829, -19181, 14105, -14085, 14854, 3286, 3426, -21526, 17422, -1207, -5281, 4829, 4087, -18, -19776, 762, -3710, 2978, -13910, 15072, 4800, -19842, 15070, 6262, -3266, -4066, -13950, 14501, 5319, -18, -19776, 9, 28, 4, 20, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, -8, 15, 39, -10, -41, 31, 8, -1, 6, 21, 4, 11, -27, 2, 31, -1, 13, 15, 30, -7, -7, 27, -2, 18, -5, 25, -3, 41, -19, 21, 12, 40, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, -6994, -2338, -12146, 17205, -6457, -18, -10690, 14105, -14085, 14854, 3286, 3426, -21526, 17422, -1207, -5281, 4829, 4087, -18, -19776, 24, 21518, -6994, -2338, -12146, 21357, -2965, -18388, -8, 15, 39, -10, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, -20, 24, -3, 29, -27, 2, 31, -1, 13, 15, 35, -16, -10, 48, -19, 21, 12, 40, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, 22, -38, 15, 18, -6, 44, 9, 28, 14514, -539, 2187, -16122, 18382, 906, -19258, 14105, 843, -14918, 14854, 3286, 3426, -21526, 17422, -1207, -5281, 4829, 4087, -18, -19776, 24, -6994, -2338, -12146, 11550, 2970, -14490, 21357, -2965, -18388, 36, 5, 2, 31, -1, 13, 15, 78, -67, 22, 8, 22, 21518, -6994, -2338, -12146, 16870, 590, -126, -6566, -10744, 2970, 66, -14546, 14910, 4962, -19842, 14105, -14085, 14938, 3566, 3062, -21526, 17422, -1207, -5281, 4829, 4087, -18, -19776, -20, 24, -3, 13, 6, 14, 4, 13, 11, 12, 6, 12, 10, 10, 10, 6, 16, 7, 11, 12, 7, 13, 7, 13, 5, -23, 38, -24, 28, 5, 34, -7, 7, 10, 5, 5, 17, 44, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, 15, 18, -6, 44, 9, 10, 10, 10, 10, -14, 1, 20, -21, 7, 30, -7, 7, 10, 5, 5, 17, 44, -41, 31, 8, -1, 6, 21, 4, 11, -38, 15, 18, -6, 44, 9, 28, 14514, -539, 2187, -16122, 18382, 906, -19258, 14105, 843, -14918, 14854, 3286, 3426, -21526, 17422, -1207, -5281, 4829, 4087, -18, -19776, 24, 1090, 1884, -21516, -32, 51, 14527, -14498, 14262, 210, -3490, 2978, -13910, 15072, 671, 4087, -18, -19776, -33, 94, -57, 12, -3, 10, 9, 5, 94, -66, 7, 24, 7, 78, -55, 75, -70, 8, 19, -3, 31, -9, 25, 79, -65, 16, -10, 762, -3710, 2978, -13910, 15072, 4800, -19842, 11522, 7689, -19181, 10773, 4930, -1182, 5319, -18, -19776, -6994, -2338, -12146, 11550, 2970, 66, -14546, 13292, 1284, -14546, 15890, -15870, 14948, 795, 4087, -18, -19776, 24, 2, 21526, -6994, -2338, -12146, 11550, 2970, -14490, 21357, -2965, -18362, -16, 36, 13, 6, 14, 4, 13, 11, 12, 6, 12, 10, 10, 10, 6, 16, 7, 13, 7, 6, -6994, -2338, -12146, 17205, -6457, -18, -10690, 14105, -14085, 14854, 3286, 3426, -21526, 17422, -1207, -5281, 4829, 4087, -18, -19776, 15, 18, -6, 44, 9, -9, -41, 31, 8, -1, 6, 21, 4, 11, 9, 12, -2, 21, 9, 29, 9, 28, -5, -24, 19, -3, 31, -9, 25, 36, -16, -10, 73, -1, -41, 31, 8, -1, 6, 21, 4, 11, 62, -23, -23, 38, -24, 28, 5, 49, -33, 15, 2, 7, 19, -1, 22, 5, 50, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, -23, 38, -24, 28, 5, 34, -24, 13, 3, 23, 15, 9, -3, 55, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, -27, 2, 31, -1, 13, 15, 45, -33, 15, 2, 7, 19, -1, 22, 5, 39, -7, -7, 27, -2, 18, -5, 25, -3, 55, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, -21, 7, 30, -7, 7, 10, 5, 5, 17, 44, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, -25, 10, 17, 8, 16, -1, 52, -32, 7, 22, 2, 34, -12, -7, 31, 42, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, -25, 7, 17, 33, -23, 5, 56, -31, 4, 17, 20, 41, -41, 31, 8, -1, 6, 21, 4, 11, 88, -16, 36, 16, -10, 54, 10, 10, 10, 10, 18, 9, -5, 28, -23, 38, -24, 28, 5, 34, -24, 13, 3, 23, 15, 9, -3, 55, -41, 31, 8, -1, 6, 21, 4, 11, 7, 3, 7, 44, 3, 12, 19, 5, -5, -37, 10, 21, 1, 20, 5, -5, 79};

   // Rebuilds an obfuscated string from the encodedChars table.
   private static String decodeString(int offset, int lastIndex, int seed) {
      // Reading starts just before table index 896 - offset. Each character after the first
      // increments the position before its lookup, so offset 800 makes the second character read
      // index 97, the third read index 98, and so on. The offset and lastIndex must keep every
      // index inside encodedChars, or the loop throws ArrayIndexOutOfBoundsException.
      int position = 896 - offset;
      // lastIndex is inclusive, so lastIndex 0 yields a one-character string.
      int length = lastIndex + 1;
      short[] table = encodedChars;
      // The first character is always seed + 32 and does not depend on the table.
      int value = seed + 32;
      char[] chars = new char[length];
      int last = length - 1;
      int index = 0;
      if(table == null) {
         index = 0;
         value = value - position + 10;
      }

      while(true) {
         // The current value is stored before the end check, so the last character is written
         // without reading another table entry. A string of n characters consumes n - 1 entries.
         chars[index] = (char)value;
         ++position;
         if(index == last) {
            return new String(chars);
         }

         // Each character is the previous character's value minus the next table entry plus 10,
         // then narrowed to char. An error in one entry therefore shifts every character after it.
         value = value - table[position] + 10;
         ++index;
      }
   }

   /**
    * Parses a PEM-wrapped PKCS#1 RSAPublicKey, a SEQUENCE of modulus and then public exponent,
    * located between two marker strings built by decodeString.
    */
   public static RSAPublicKey decodePemPubKey(String pem) throws IOException, InvalidKeyException, ASN1Exception {
      short[] table = encodedChars;
      String beginMarker = decodeString(table[844], table[22], table[170]);
      table = encodedChars;
      String endMarker = decodeString(418, table[22], table[50]);
      // Both markers must be present, with the begin marker first. If the end marker is absent,
      // endIndex is -1 and substring throws.
      int beginIndex = pem.indexOf(beginMarker);
      int endIndex = pem.indexOf(endMarker);
      // Only the text strictly between the markers is Base64-decoded, so the markers themselves
      // are never part of the DER input.
      byte[] der = Base64Util.decode(pem.substring(beginIndex + beginMarker.length(), endIndex).getBytes());
      DERDecoder decoder = new DERDecoder(der);
      int sequence = decoder.decodeSequence();
      BigInteger modulus = decoder.decodeInteger();
      BigInteger publicExponent = decoder.decodeInteger();
      // Passes back the handle from decodeSequence so the decoder can close the SEQUENCE that
      // holds the two integers.
      decoder.endOf(sequence);
      return new RSAPublicKeyImpl(modulus, publicExponent);
   }

   /**
    * Decodes a PKCS#1 RSAPrivateKey in its fixed field order: version, n, e, d, p, q, d mod (p-1),
    * d mod (q-1), and q^-1 mod p. The fields are read positionally, so any reordering here would
    * build a wrong key without an immediate error.
    */
   public static RSAPrivateCrtKey decodeRSAPrivateKey(byte[] encoded) throws INICoreException {
      try {
         DERDecoder decoder = new DERDecoder(encoded);
         int sequence = decoder.decodeSequence();
         // The version integer is consumed only to move the decoder forward; its value is neither
         // checked nor kept.
         decoder.decodeIntegerAsInt();
         BigInteger modulus = decoder.decodeInteger();
         BigInteger publicExponent = decoder.decodeInteger();
         BigInteger privateExponent = decoder.decodeInteger();
         BigInteger primeP = decoder.decodeInteger();
         BigInteger primeQ = decoder.decodeInteger();
         BigInteger primeExponentP = decoder.decodeInteger();
         BigInteger primeExponentQ = decoder.decodeInteger();
         BigInteger crtCoefficient = decoder.decodeInteger();
         decoder.endOf(sequence);
         return new RSAPrivateCrtKeyImpl(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
      } catch (Exception e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         String prefix = decodeString(decodeOffset | 0x49, encodedChars[249], 68);
         // The same table entry serves both as the suffix's last index and, OR-ed with 0x3d, as
         // its seed.
         short suffixLength = encodedChars[3];
         throw new INICoreException(prefix + e.getMessage() + decodeString(320, suffixLength, suffixLength | 0x3d));
      }
   }

   /**
    * Re-encrypts a PKCS#8 EncryptedPrivateKeyInfo read from a file. It decrypts with the old
    * password and encrypts again with the new one. The returned DER bytes are the only output; the
    * file itself is not rewritten.
    */
   public static byte[] doPrivateKeyChangePassword(String path, String oldPassword, String newPassword) throws INICoreException {
      File file = new File(path);
      FileInputStream in = null;

      try {
         in = new FileInputStream(file);
         EncryptedPrivateKeyInfo encryptedInfo = new EncryptedPrivateKeyInfo(in);
         // The original encryption AlgorithmID is captured before decryption and reused at the
         // end, so the new structure keeps the same PBE algorithm identifier and its encoded
         // parameters.
         AlgorithmID algorithmID = encryptedInfo.getAlgorithmID();
         // A wrong old password surfaces from decrypt as one of the crypto exceptions below, not
         // as a null result.
         PrivateKey privateKey = encryptedInfo.decrypt(new PBEKeySpec(oldPassword.toCharArray()));
         PBEKeySpec newSpec = new PBEKeySpec(newPassword.toCharArray());
         PrivateKeyInfo keyInfo = new PrivateKeyInfo(privateKey);
         // Sets the inner PrivateKeyInfo algorithm from the key's own algorithm name, so the
         // re-wrapped key carries the same key type it was decrypted as.
         keyInfo.setPrivateKeyAlgorithm(new AlgorithmID(privateKey.getAlgorithm()));
         return new EncryptedPrivateKeyInfo(keyInfo, newSpec, algorithmID).getEncoded();
      } catch (FileNotFoundException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (ASN1Exception e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (InvalidKeyException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (NoSuchAlgorithmException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (InvalidKeySpecException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (NoSuchPaddingException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (InvalidAlgorithmParameterException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (IllegalBlockSizeException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (NoSuchProviderException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (BadPaddingException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (InvalidParameterSpecException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (IOException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } finally {
         // The stream is closed on both success and failure, and any error from close is swallowed
         // so it cannot hide the result or the original exception.
         if(in != null) {
            try {
               in.close();
            } catch (Exception e) {
               ;
            }
         }
      }
   }

   /**
    * The in-memory counterpart of the file variant. It takes the DER bytes directly and passwords
    * as char[], and it returns the re-encrypted DER.
    */
   public static byte[] doPrivateKeyChangePassword(byte[] encryptedKey, char[] oldPassword, char[] newPassword) throws INICoreException {
      PBEKeySpec oldSpec = null;
      PBEKeySpec newSpec = null;

      try {
         EncryptedPrivateKeyInfo encryptedInfo = new EncryptedPrivateKeyInfo(encryptedKey);
         // The AlgorithmID is kept for the same reason as in the file variant: the output reuses
         // the input's PBE algorithm identifier and parameters.
         AlgorithmID algorithmID = encryptedInfo.getAlgorithmID();
         oldSpec = new PBEKeySpec(oldPassword);
         newSpec = null;
         PrivateKey privateKey = encryptedInfo.decrypt(oldSpec);
         newSpec = new PBEKeySpec(newPassword);
         PrivateKeyInfo keyInfo = new PrivateKeyInfo(privateKey);
         keyInfo.setPrivateKeyAlgorithm(new AlgorithmID(privateKey.getAlgorithm()));
         return new EncryptedPrivateKeyInfo(keyInfo, newSpec, algorithmID).getEncoded();
      } catch (FileNotFoundException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (ASN1Exception e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (InvalidKeyException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (NoSuchAlgorithmException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (InvalidKeySpecException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (NoSuchPaddingException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (InvalidAlgorithmParameterException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (IllegalBlockSizeException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (NoSuchProviderException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (BadPaddingException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (InvalidParameterSpecException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (IOException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } finally {
         // Both specs are cleared whether the call succeeds or fails. A spec is skipped only when
         // it was never created, for example when parsing failed before oldSpec was assigned.
         if(oldSpec != null) {
            oldSpec.clearPassword();
         }

         if(newSpec != null) {
            newSpec.clearPassword();
         }
      }
   }

   /**
    * Builds a DER SEQUENCE of modulus and public exponent, the same layout decodePemPubKey reads,
    * and writes it through PEMOutputStream under a label built by decodeString.
    */
   public static byte[] encodePemPubKey(RSAPublicKey publicKey) throws ASN1Exception, IOException {
      DEREncoder encoder = new DEREncoder();
      int sequence = encoder.encodeSequence();
      encoder.encodeInteger(publicKey.getModulus());
      encoder.encodeInteger(publicKey.getPublicExponent());
      encoder.endOf(sequence);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      short[] table = encodedChars;
      PEMOutputStream pemOut = new PEMOutputStream(out, decodeString(729, table[50], table[106]));
      pemOut.write(encoder.toByteArray());
      // flush must come before toByteArray so that everything PEMOutputStream has buffered is in
      // out.
      pemOut.flush();
      return out.toByteArray();
   }

   /**
    * Uses a default key size of 1024 bits.
    */
   public static final Object[] generate() throws NoSuchAlgorithmException, NoSuchProviderException {
      return generate(1024);
   }

   /**
    * Returns {public key, private key} as an untyped array; callers cast index 0 and index 1. The
    * SecureRandom algorithm and the key pair algorithm are both named by decodeString, and the key
    * pair comes from the library's own provider.
    */
   public static final Object[] generate(int keySize) throws NoSuchAlgorithmException, NoSuchProviderException {
      short[] table = encodedChars;
      SecureRandom random = SecureRandom.getInstance(decodeString(table[3], table[461], table[93]));
      table = encodedChars;
      KeyPairGenerator generator = KeyPairGenerator.getInstance(decodeString(681, table[63], table[106]), LordaraProvider.NAME);
      // The explicit SecureRandom passed here is the randomness source used for key generation.
      generator.initialize(keySize, random);
      KeyPair keyPair = generator.generateKeyPair();
      return new Object[]{keyPair.getPublic(), keyPair.getPrivate()};
   }

   /**
    * Generates a default 1024-bit pair and returns {PublicKey, EncryptedPrivateKeyInfo}. The
    * second element is the structure object, not its encoded bytes, so callers call getEncoded
    * themselves when they need DER.
    */
   public static final Object[] generateWithPKCS8(String password) throws Exception {
      try {
         Object[] keys = generate();
         PublicKey publicKey = (PublicKey)keys[0];
         PrivateKey privateKey = (PrivateKey)keys[1];
         AlgorithmID algorithmID = new AlgorithmID(decodeString(876, encodedChars[37], encodedChars[330]));
         AlgorithmParameterGenerator parameterGenerator = AlgorithmParameterGenerator.getInstance(decodeString(731, encodedChars[63], encodedChars[330]), decodeString(841, encodedChars[76], encodedChars[258]));
         // Fresh PBE parameters are produced here and stored in the AlgorithmID as their encoded
         // form, which is what the EncryptedPrivateKeyInfo constructor reads.
         parameterGenerator.init(32, new SecureRandom());
         algorithmID.setParameter(parameterGenerator.generateParameters().getEncoded());
         PrivateKeyInfo keyInfo = new PrivateKeyInfo(privateKey);
         // Unlike the password-change methods, the inner key algorithm is fixed to rsaEncryption
         // rather than taken from the key.
         keyInfo.setPrivateKeyAlgorithm(AlgorithmID.rsaEncryption);
         // This variant passes the JCE PBEKeySpec, not the library's own PBEKeySpec, and does not
         // clear it afterward.
         javax.crypto.spec.PBEKeySpec spec = new javax.crypto.spec.PBEKeySpec(password.toCharArray());
         return new Object[]{publicKey, new EncryptedPrivateKeyInfo(keyInfo, spec, algorithmID)};
      } catch (Exception e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      }
   }

   /**
    * Converts the password to char[] and delegates.
    */
   public static byte[] getEncryptedPrivateKey(PrivateKey privateKey, String password) throws Exception {
      return getEncryptedPrivateKey(privateKey, password.toCharArray());
   }

   /**
    * Wraps a private key in a PKCS#8 EncryptedPrivateKeyInfo, using a password-based scheme named
    * by decodeString, a random 8-byte salt and 2048 iterations, and returns the DER encoding.
    * Because the salt is new on each call, two calls with the same key and password produce
    * different bytes.
    */
   public static byte[] getEncryptedPrivateKey(PrivateKey privateKey, char[] password) throws Exception {
      PrivateKeyInfo keyInfo = new PrivateKeyInfo(privateKey);
      PBEKeySpec spec = new PBEKeySpec(password);
      short[] table = encodedChars;
      AlgorithmID algorithmID = new AlgorithmID(decodeString(273, table[44], table[461]));
      table = encodedChars;
      AlgorithmParameters parameters = AlgorithmParameters.getInstance(decodeString(731, table[63], table[330]));
      table = encodedChars;
      // The salt generator uses a named SecureRandom algorithm from a named provider. Both names
      // are built by decodeString, and the provider name is the same one the PKCS#8 generator
      // above asks for.
      SecureRandom random = SecureRandom.getInstance(decodeString(table[3], table[461], table[93]), decodeString(841, table[76], table[258]));
      byte[] salt = new byte[8];
      random.nextBytes(salt);
      // The salt and iteration count must be fixed in the parameters before getEncoded. The
      // encoded parameters travel inside the AlgorithmID, which is how a later decrypt recovers
      // them.
      parameters.init(new PBEParameterSpec(salt, 2048));
      algorithmID.setParameter(parameters.getEncoded());
      EncryptedPrivateKeyInfo encryptedInfo = new EncryptedPrivateKeyInfo(keyInfo, spec, algorithmID);
      return encryptedInfo.getEncoded();
   }

   /**
    * Turns Base64 text into DER by decoding it, parsing it as EncryptedPrivateKeyInfo and encoding
    * it again. Malformed input fails during parsing and becomes INICoreException, so a successful
    * return also means the bytes have that structure.
    */
   public static byte[] getEncryptedPrivateKeyInfo(byte[] base64Encoded) throws INICoreException {
      try {
         EncryptedPrivateKeyInfo encryptedInfo = new EncryptedPrivateKeyInfo(Base64Util.decode(base64Encoded));
         return encryptedInfo.getEncoded();
      } catch (Exception e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      }
   }

   /**
    * Uses default sizes: a 1024-bit prime and a 160-bit subprime.
    */
   public static Object[] getKCDSAKeyPair() throws INICoreException {
      return getKCDSAKeyPair(1024, 160);
   }

   /**
    * Generation takes two steps. It first generates KCDSA domain parameters for the requested
    * sizes, then generates a key pair on those parameters. Both steps use the same algorithm name,
    * built by identical decodeString calls, from the library's provider. It returns {public key,
    * private key}.
    */
   public static Object[] getKCDSAKeyPair(int primeSize, int subprimeSize) throws INICoreException {
      Object[] keys = new Object[2];

      try {
         KCDSAGenParameterSpec genSpec = new KCDSAGenParameterSpec(primeSize, subprimeSize);
         SecureRandom random = SecureRandom.getInstance(decodeString(encodedChars[3], encodedChars[461], encodedChars[93]), LordaraProvider.NAME);
         AlgorithmParameterGenerator parameterGenerator = AlgorithmParameterGenerator.getInstance(decodeString(encodedChars[252] - 1, encodedChars[78], encodedChars[170]), LordaraProvider.NAME);
         parameterGenerator.init(genSpec);
         // The generated AlgorithmParameters are converted back into a KCDSAParameterSpec, because
         // that is the form the key pair generator's initialize accepts.
         KCDSAParameterSpec parameterSpec = parameterGenerator.generateParameters().getParameterSpec(KCDSAParameterSpec.class);
         KeyPairGenerator generator = KeyPairGenerator.getInstance(decodeString(encodedChars[252] - 1, encodedChars[78], encodedChars[170]), LordaraProvider.NAME);
         generator.initialize(parameterSpec, random);
         KeyPair keyPair = generator.generateKeyPair();
         keys[0] = keyPair.getPublic();
         keys[1] = keyPair.getPrivate();
         return keys;
      } catch (Exception e) {
         throw new INICoreException(e);
      }
   }

   /**
    * Parses the bytes directly as an RSA CRT private key. On InvalidKeyException it prints the
    * trace to standard error and returns null, so callers must check for null.
    */
   public static PrivateKey getPrivateKey(byte[] encoded) {
      RSAPrivateCrtKeyImpl privateKey;
      try {
         privateKey = new RSAPrivateCrtKeyImpl(encoded);
      } catch (InvalidKeyException e) {
         e.printStackTrace();
         privateKey = null;
      }

      return privateKey;
   }

   /**
    * Loads the key from an encrypted PKCS#8 file and delegates. An INICoreException from loading
    * is wrapped in a second INICoreException.
    */
   public static byte[] getVIDRandom(String path, String password) throws INICoreException {
      try {
         return getVIDRandom(loadPrivateKey(path, password));
      } catch (INICoreException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      }
   }

   /**
    * The default returns the value Base64-encoded.
    */
   public static byte[] getVIDRandom(PrivateKey privateKey) throws INICoreException {
      return getVIDRandom(privateKey, true);
   }

   /**
    * Reads a named attribute from the key's PKCS#8 encoding and returns the bytes of its first
    * value as a BIT STRING. A null return means either that the attribute is absent or empty,
    * which is logged at INFO, or that its value would not decode as a BIT STRING, which is not
    * logged. Callers cannot tell these two cases apart.
    */
   public static byte[] getVIDRandom(PrivateKey privateKey, boolean base64Encode) throws INICoreException {
      Attribute attribute;
      try {
         // The key is re-encoded and parsed again as PrivateKeyInfo, because attributes are
         // reachable only through that structure and not through the PrivateKey interface.
         attribute = new PrivateKeyInfo(privateKey.getEncoded()).getAttribute(decodeString(decodeOffset | 0x141, encodedChars[26], encodedChars[461]));
         if(attribute == null || attribute.size() <= 0) {
            INISAFECore.CoreLogger(INISAFECore.INFO, decodeString(364, encodedChars[461], -18564));
            return null;
         }
      } catch (ASN1Exception e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (Exception e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      }

      try {
         // Only attribute value 0 is read; any further values are ignored.
         byte[] random = new BERDecoder(attribute.attributeAt(0)).decodeBitString().getAsByteArray();
         return base64Encode ? Base64Util.encode(random, false) : random;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Decrypts the key from PKCS#8 bytes first. Any failure during loading or extraction is logged
    * here and wrapped again.
    */
   public static byte[] getVIDRandom(byte[] encryptedKey, char[] password) throws INICoreException {
      try {
         return getVIDRandom(loadPrivateKey(encryptedKey, password));
      } catch (Exception e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      }
   }

   /**
    * Reads a PKCS#12 file and returns {certificate DER, encrypted private key DER} for the first
    * key pair only. The private key is re-wrapped with getEncryptedPrivateKey under the same
    * password that opened the store.
    */
   public static byte[][] loadPKCS12(String path, String password) throws Exception {
      byte[][] result = new byte[2][];
      // The mode change and the provider registration come before load; the other PKCS#12 loaders
      // use the same order.
      changeNoProvenMode();
      LordaraPKCS12Provider.addAsProvider();
      FileInputStream in = new FileInputStream(path);
      PKCS12 pkcs12 = new PKCS12();
      // A false result from load is turned into an exception with a fixed, built message.
      if(!pkcs12.load(password.toCharArray(), in)) {
         throw new Exception(decodeString(decodeOffset | 0x16b, encodedChars[437], encodedChars[694]));
      } else {
         // nextElement is called without checking hasMoreElements, so a store with no key pairs
         // throws NoSuchElementException.
         CertificateAndPrivateKey entry = (CertificateAndPrivateKey)pkcs12.getKeyPairs().nextElement();
         result[0] = ((X509Certificate)entry.getCertificate()).getEncoded();
         result[1] = getEncryptedPrivateKey(entry.getPrivateKey(), password);
         return result;
      }
   }

   /**
    * Reads an encrypted PKCS#8 file into memory and decrypts it with the password. Each failure
    * type is mapped to its own built message prefix followed by e.toString(), so the message shows
    * which stage failed.
    */
   public static PrivateKey loadPrivateKey(String path, String password) throws INICoreException {
      FileInputStream in = null;

      try {
         // The explicit existence check throws FileNotFoundException before any stream is opened,
         // so a missing path takes the catch branch that names the path in the log.
         if(!(new File(path)).exists()) {
            throw new FileNotFoundException(path);
         }

         char[] passwordChars = password.toCharArray();
         in = new FileInputStream(path);
         DataInputStream dataIn = new DataInputStream(in);
         // The count that available() reports is taken as the whole file length, and readFully
         // then requires exactly that many bytes.
         int available = dataIn.available();
         if(available > Integer.MAX_VALUE || available < Integer.MIN_VALUE) {
            throw new INICoreException();
         }

         byte[] encoded = new byte[available];
         dataIn.readFully(encoded);
         return new EncryptedPrivateKeyInfo(encoded).decrypt(new PBEKeySpec(passwordChars));
      } catch (FileNotFoundException e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(304, encodedChars[64], decodeOffset | 0xffffab68) + path + decodeString(654, encodedChars[3], encodedChars[34]));
         throw new INICoreException(decodeString(encodedChars[847], encodedChars[52], encodedChars[93]) + e.toString());
      } catch (IOException e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(491, encodedChars[28], -11540));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(679, encodedChars[50], encodedChars[258]) + e.toString());
      } catch (ASN1Exception e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(893, encodedChars[461], -14472));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(595, encodedChars[37], encodedChars[844]) + e.toString());
      } catch (InvalidKeyException e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(893, encodedChars[461], -14472));
         throw new INICoreException(decodeString(835, encodedChars[0], encodedChars[258]) + e.toString());
      } catch (NoSuchAlgorithmException e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(697, encodedChars[164], -13920));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         // offset is decodeOffset | 0x2b = 0x94 | 0x2b = 0xBF = 191. The last index is offset &
         // 0x5a = 0xBF & 0x5a = 0x1A = 26, which gives a 27-character message.
         int offset = decodeOffset | 0x2b;
         throw new INICoreException(decodeString(offset, offset & 0x5a, encodedChars[154]) + e.toString());
      } catch (InvalidKeySpecException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(576, encodedChars[29], encodedChars[258]) + e.toString());
      } catch (NoSuchPaddingException e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(320, encodedChars[164], -13920));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(decodeOffset | 0x12b, encodedChars[21], encodedChars[154]) + e.toString());
      } catch (InvalidAlgorithmParameterException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(140, encodedChars[82], encodedChars[258]) + e.toString());
      } catch (IllegalBlockSizeException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(83, encodedChars[252], encodedChars[258]) + e.toString());
      } catch (NoSuchProviderException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(165, encodedChars[29], encodedChars[154]) + e.toString());
      } catch (BadPaddingException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(104, encodedChars[0], encodedChars[42]) + e.toString());
      } catch (InvalidParameterSpecException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(654, encodedChars[64], encodedChars[258]) + e.toString());
      } finally {
         // The stream is closed on every path, and errors from close are ignored.
         if(in != null) {
            try {
               in.close();
            } catch (IOException e) {
               ;
            }
         }
      }
   }

   /**
    * Reads a PEM-armored key file. PEMInputStream, given the label built here, strips the armor.
    * The body goes into a 1024-byte buffer in a single read, and that whole buffer is passed to
    * the byte[] loader, which parses it as EncryptedPrivateKeyInfo.
    */
   public static PrivateKey loadPrivateKey(String path, char[] password) throws INICoreException {
      FileInputStream in = null;
      PEMInputStream pemIn = null;

      try {
         in = new FileInputStream(path);
         pemIn = null;
         pemIn = new PEMInputStream(in, decodeString(751, encodedChars[32], encodedChars[27]));
         byte[] encoded = new byte[1024];
         pemIn.read(encoded);
         return loadPrivateKey(encoded, password);
      } catch (Exception e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(716, encodedChars[28], decodeOffset | 0xffffab68));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } finally {
         // Both the raw stream and the PEM wrapper are closed independently, and close errors are
         // swallowed, so a failure in one does not skip the other.
         if(in != null) {
            try {
               in.close();
            } catch (Exception e) {
               ;
            }
         }

         if(pemIn != null) {
            try {
               pemIn.close();
            } catch (Exception e) {
               ;
            }
         }
      }
   }

   /**
    * Converts the password to char[] and delegates. Every exception, including an INICoreException
    * from the delegate, is logged here and wrapped once more.
    */
   public static PrivateKey loadPrivateKey(byte[] encryptedKey, String password) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, com.lordara.cryptox.NoSuchPaddingException, InvalidAlgorithmParameterException, com.lordara.cryptox.IllegalBlockSizeException, NoSuchProviderException, com.lordara.cryptox.BadPaddingException, InvalidParameterSpecException, ASN1Exception, IOException, INICoreException {
      try {
         return loadPrivateKey(encryptedKey, password.toCharArray());
      } catch (Exception e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(716, encodedChars[28], decodeOffset | 0xffffab68));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      }
   }

   /**
    * Decrypts DER-encoded PKCS#8 bytes with the given password. A parse failure or a wrong
    * password both come out as a logged INICoreException that wraps the underlying cause.
    */
   public static PrivateKey loadPrivateKey(byte[] encryptedKey, char[] password) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, com.lordara.cryptox.NoSuchPaddingException, InvalidAlgorithmParameterException, com.lordara.cryptox.IllegalBlockSizeException, NoSuchProviderException, com.lordara.cryptox.BadPaddingException, InvalidParameterSpecException, ASN1Exception, IOException, INICoreException {
      PBEKeySpec spec = null;

      try {
         EncryptedPrivateKeyInfo encryptedInfo = new EncryptedPrivateKeyInfo(encryptedKey);
         spec = new PBEKeySpec(password);
         return encryptedInfo.decrypt(spec);
      } catch (Exception e) {
         short length = encodedChars[32];
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(decodeOffset | 0x6b, length, length | 0xffffabe8));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } finally {
         // The spec is null when construction of EncryptedPrivateKeyInfo failed, so the clearing
         // happens only when a spec was actually built.
         if(spec != null) {
            spec.clearPassword();
         }
      }
   }

   /**
    * Runs in two phases with different failure types. If reading the file fails, the path is
    * logged and an INICoreException with a fixed message is thrown. If decrypting the
    * OpenSSL-style PEM text fails, a plain Exception with the same fixed message is thrown, and
    * the cause appears only in the log.
    */
   public static PrivateKey loadPrivateKeyOfPEM(String path, String password) throws Exception {
      byte[] pem;
      DataInputStream dataIn = null;
      FileInputStream in = null;

      try {
         in = new FileInputStream(path);
         dataIn = new DataInputStream(in);
         // As in loadPrivateKey, the count from available() is taken as the file length for
         // readFully.
         int available = dataIn.available();
         if(available > Integer.MAX_VALUE || available < Integer.MIN_VALUE) {
            throw new Exception();
         }

         pem = new byte[available];
         dataIn.readFully(pem);
      } catch (Exception e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(716, encodedChars[28], decodeOffset | 0xffffab68));
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(521, encodedChars[437], decodeOffset | 0xffffab68) + path);
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(decodeString(347, encodedChars[252], encodedChars[258]));
      } finally {
         // Closing the DataInputStream also closes the FileInputStream it wraps. The second close
         // on the FileInputStream then has no further effect, and its errors are ignored anyway.
         if(dataIn != null) {
            try {
               dataIn.close();
            } catch (Exception e) {
               ;
            }
         }

         if(in != null) {
            try {
               in.close();
            } catch (Exception e) {
               ;
            }
         }
      }

      try {
         char[] passwordChars = password.toCharArray();
         PBEKeySpec spec = new PBEKeySpec(passwordChars);
         // The bytes become text with the platform default charset before the PEM parser sees
         // them.
         return OpenSSLPEM.getDecryptedPrivateKey(new String(pem), spec);
      } catch (Exception e) {
         short length = encodedChars[32];
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(decodeOffset | 0x6b, length, length | 0xffffabe8));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new Exception(decodeString(347, encodedChars[252], encodedChars[258]));
      }
   }

   /**
    * Reads an OpenSSL-style encrypted PEM key file and decrypts it. I/O failures and all other
    * failures, such as a bad password or bad format, are logged with different messages; both
    * include the path.
    */
   public static PrivateKey loadUserPrivateKey(String path, String password) throws INICoreException {
      FileInputStream in = null;

      try {
         in = new FileInputStream(path);
         int available = in.available();
         if(available > Integer.MAX_VALUE || available < Integer.MIN_VALUE) {
            throw new INICoreException();
         }

         byte[] pem = new byte[available];
         // The whole buffer of available() bytes is handed to a single read before the text is
         // parsed.
         in.read(pem);
         return OpenSSLPEM.getDecryptedPrivateKey(new String(pem), new PBEKeySpec(password.toCharArray()));
      } catch (IOException e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(782, encodedChars[64], decodeOffset | 0xffffab68) + path);
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } catch (Exception e) {
         short length = encodedChars[95];
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(623, length, length | 0xffffabe0) + path);
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      } finally {
         if(in != null) {
            try {
               in.close();
            } catch (Exception e) {
               ;
            }
         }
      }
   }

   /**
    * Decrypts PEM text already in memory. The PBEKeySpec built from the caller's array is not
    * cleared here.
    */
   public static PrivateKey loadUserPrivateKey(String pem, char[] password) throws INICoreException {
      try {
         return OpenSSLPEM.getDecryptedPrivateKey(pem, new PBEKeySpec(password));
      } catch (Exception e) {
         short length = encodedChars[32];
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(decodeOffset | 0x6b, length, length | 0xffffabe8));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      }
   }

   /**
    * Converts the password to char[] and continues down the chain. A failure at the bottom is
    * wrapped and logged three times on its way out: by the String-and-char[] variant, by the
    * byte[]-and-char[] variant, and here.
    */
   public static PrivateKey loadUserPrivateKey(byte[] pem, String password) throws INICoreException {
      try {
         return loadUserPrivateKey(pem, password.toCharArray());
      } catch (Exception e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(716, encodedChars[28], decodeOffset | 0xffffab68));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      }
   }

   /**
    * Turns the bytes into text with the platform default charset and delegates to the String
    * variant.
    */
   public static PrivateKey loadUserPrivateKey(byte[] pem, char[] password) throws INICoreException {
      try {
         return loadUserPrivateKey(new String(pem), password);
      } catch (Exception e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(716, encodedChars[28], decodeOffset | 0xffffab68));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new INICoreException(e);
      }
   }

   /**
    * Converts the password to char[] and delegates.
    */
   public static Vector loadsPKCS12(String base64Pkcs12, String password) throws Exception {
      return loadsPKCS12(base64Pkcs12, password.toCharArray());
   }

   /**
    * Opens a Base64-encoded PKCS#12 blob and returns a Vector of byte[2] arrays, each holding the
    * certificate DER and the private key re-encrypted by getEncryptedPrivateKey. It keeps every
    * key pair in enumeration order; an empty store yields an empty Vector.
    */
   public static Vector loadsPKCS12(String base64Pkcs12, char[] password) throws Exception {
      changeNoProvenMode();
      LordaraPKCS12Provider.addAsProvider();
      PKCS12 pkcs12 = new PKCS12();
      Vector result = new Vector();

      try {
         if(!pkcs12.load(password, new ByteArrayInputStream(Base64Util.decode(base64Pkcs12.getBytes())))) {
            // This exception is thrown inside the try block, so the catch (Exception) below
            // catches it and rethrows it with e.toString() and the built suffix appended.
            throw new Exception(decodeString(decodeOffset | 0x16b, encodedChars[437], encodedChars[694]));
         } else {
            Enumeration keyPairs = pkcs12.getKeyPairs();

            while(keyPairs.hasMoreElements()) {
               byte[][] pair = new byte[2][];
               CertificateAndPrivateKey entry = (CertificateAndPrivateKey)keyPairs.nextElement();
               pair[0] = ((X509Certificate)entry.getCertificate()).getEncoded();
               pair[1] = getEncryptedPrivateKey(entry.getPrivateKey(), password);
               result.add(pair);
            }

            return result;
         }
      } catch (IOException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         String message = e.toString();
         short[] table = encodedChars;
         // Five built strings are tested in turn against e.toString(). The first one found as a
         // substring becomes the entire message of the new exception, so the order of the tests
         // decides which one wins when several match.
         if(message.indexOf(decodeString(411, table[44], table[42])) >= 0) {
            throw new Exception(decodeString(411, table[44], table[42]));
         } else {
            message = e.toString();
            if(message.indexOf(decodeString(805, table[52], table[154])) >= 0) {
               throw new Exception(decodeString(805, table[52], table[154]));
            } else {
               message = e.toString();
               // The same table entry serves as both the offset and the last index of this string.
               short offset = table[26];
               if(message.indexOf(decodeString(offset, offset, table[154])) >= 0) {
                  throw new Exception(decodeString(offset, offset, table[154]));
               } else {
                  message = e.toString();
                  if(message.indexOf(decodeString(666, table[40], table[844])) >= 0) {
                     throw new Exception(decodeString(666, table[40], table[844]));
                  } else {
                     message = e.toString();
                     if(message.indexOf(decodeString(235, table[430], table[330])) >= 0) {
                        throw new Exception(decodeString(235, table[430], table[330]));
                     } else {
                        // When none of the five strings matches, the original text is kept and the
                        // built suffix is appended.
                        throw new Exception(e.toString() + decodeString(551, table[249], table[40]));
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(393, encodedChars[173], encodedChars[3]));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new Exception(e.toString() + decodeString(551, encodedChars[249], encodedChars[40]));
      }
   }

   /**
    * Does the same work as loadsPKCS12 but reads the store from a file. The stream is opened
    * before the try, so a missing file throws FileNotFoundException directly, without the message
    * mapping below.
    */
   public static Vector loadsPKCS12fromFile(String path, String password) throws Exception {
      changeNoProvenMode();
      LordaraPKCS12Provider.addAsProvider();
      FileInputStream in = new FileInputStream(path);
      PKCS12 pkcs12 = new PKCS12();
      Vector result = new Vector();

      try {
         if(!pkcs12.load(password.toCharArray(), in)) {
            throw new Exception(decodeString(decodeOffset | 0x16b, encodedChars[437], encodedChars[694]));
         } else {
            Enumeration keyPairs = pkcs12.getKeyPairs();

            while(keyPairs.hasMoreElements()) {
               byte[][] pair = new byte[2][];
               CertificateAndPrivateKey entry = (CertificateAndPrivateKey)keyPairs.nextElement();
               pair[0] = ((X509Certificate)entry.getCertificate()).getEncoded();
               // The key is re-encrypted under the String password, which getEncryptedPrivateKey
               // converts to char[].
               pair[1] = getEncryptedPrivateKey(entry.getPrivateKey(), password);
               result.add(pair);
            }

            return result;
         }
      } catch (IOException e) {
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         String message = e.toString();
         short[] table = encodedChars;
         if(message.indexOf(decodeString(411, table[44], table[42])) >= 0) {
            throw new Exception(decodeString(411, table[44], table[42]));
         } else {
            message = e.toString();
            if(message.indexOf(decodeString(805, table[52], table[154])) >= 0) {
               throw new Exception(decodeString(805, table[52], table[154]));
            } else {
               message = e.toString();
               short offset = table[26];
               if(message.indexOf(decodeString(offset, offset, table[154])) >= 0) {
                  throw new Exception(decodeString(offset, offset, table[154]));
               } else {
                  message = e.toString();
                  if(message.indexOf(decodeString(666, table[40], table[844])) >= 0) {
                     throw new Exception(decodeString(666, table[40], table[844]));
                  } else {
                     message = e.toString();
                     if(message.indexOf(decodeString(235, table[430], table[330])) >= 0) {
                        throw new Exception(decodeString(235, table[430], table[330]));
                     } else {
                        throw new Exception(e.toString() + decodeString(551, table[249], table[40]));
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(393, encodedChars[173], encodedChars[3]));
         LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
         throw new Exception(e.toString() + decodeString(551, encodedChars[249], encodedChars[40]));
      }
   }

   /**
    * Stores one private key and its certificate chain under a fixed built alias in a new KeyStore,
    * whose type and provider names are built by decodeString, and returns the serialized store.
    * The same password protects both the key entry and the whole store.
    */
   public static byte[] savePKCS12(Certificate[] certificates, PrivateKey privateKey, String password) throws Exception {
      short[] table = encodedChars;
      // The seed is a table entry minus 1.
      String alias = decodeString(472, table[51], table[866] - 1);

      try {
         LordaraPKCS12Provider.addAsProvider();
         table = encodedChars;
         KeyStore keyStore = KeyStore.getInstance(decodeString(423, table[41], table[330]), decodeString(861, table[32], table[258]));
         // Loading with a null stream and a null password is the standard way to start an empty
         // KeyStore before adding entries.
         keyStore.load(null, null);
         keyStore.setKeyEntry(alias, privateKey, password.toCharArray(), certificates);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         keyStore.store(out, password.toCharArray());
         return out.toByteArray();
      } catch (Exception e) {
         // Failures are printed to standard error, not to the core logger, and rethrown wrapped in
         // a plain Exception.
         e.printStackTrace();
         throw new Exception(e);
      }
   }

   /**
    * Converts the password to char[] and delegates.
    */
   public static byte[] savePKCS12(Certificate[] certificates, PrivateKey[] privateKeys, String password) throws Exception {
      return savePKCS12(certificates, privateKeys, password.toCharArray());
   }

   /**
    * Builds a PKCS#12 directly, without going through KeyStore. It pairs certificates[i] with
    * privateKeys[i] under the aliases prefix + "0", prefix + "1", and so on, then stores the
    * result with one password. privateKeys must have at least as many entries as certificates, or
    * indexing throws, and that failure is wrapped like any other.
    */
   public static byte[] savePKCS12(Certificate[] certificates, PrivateKey[] privateKeys, char[] password) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      short length = encodedChars[78];
      // The alias prefix's seed is the same table entry as its last index, OR-ed with 0x31.
      String aliasPrefix = decodeString(580, length, length | 0x31);

      try {
         PKCS12 pkcs12 = new PKCS12();

         // The loop length comes from certificates alone, so any extra private keys are ignored
         // and empty arrays produce a store with no entries.
         for(int i = 0; i < certificates.length; ++i) {
            pkcs12.addKeyPair(aliasPrefix + i, privateKeys[i], certificates[i]);
         }

         pkcs12.store(password, out);
      } catch (Exception e) {
         e.printStackTrace();
         throw new Exception(e);
      }

      // Bytes are returned only after store has completed, because any failure leaves the method
      // through the catch block first.
      return out.toByteArray();
   }
}
