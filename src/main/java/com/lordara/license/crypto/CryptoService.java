/*
 * Signs and verifies license data with RSA keys read as resources from the local jar, and makes
 * the six-digit challenges for that exchange. getSignature folds a challenge from generateChall
 * and the current formatted date into a moving factor for HOTP, passes the resulting code as an
 * int to CharSubstitution, then uses the password to decrypt an encrypted PKCS#8 key for
 * SHA1withRSA signing. Both verifySignature overloads share one lazily loaded static public key
 * taken from a certificate resource. The three synchronized methods keep the lazy setup of that
 * key and of the HOTP instance from racing.
 */
package com.lordara.license.crypto;

import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cryptox.Signature;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.license.KSDateFormat;
import com.lordara.license.LocalSystem;
import com.lordara.license.crypto.asn1.ASN1Util;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.util.Base64Util;
import com.lordara.provider.crypto.rsa.RSAPSSSignature;
import com.lordara.provider.crypto.rsa.SHA1withRSA;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;

public class CryptoService {
    /**
     * Table read by decodeString, where each character after the first is the previous one minus
     * the next byte here; some entries are also read directly as seeds for decodeString calls.
     */
    private static final byte[] STRING_DATA = new byte[] {
            (byte)87, (byte)57, (byte)156, (byte)148, (byte)249, (byte)17, (byte)243, (byte)82, (byte)173, (byte)10, (byte)239,
            (byte)21, (byte)10, (byte)2, (byte)249, (byte)9, (byte)1, (byte)34, (byte)201, (byte)5, (byte)15, (byte)69, (byte)183,
            (byte)246, (byte)83, (byte)178, (byte)249, (byte)9, (byte)0, (byte)10, (byte)2, (byte)249, (byte)43, (byte)222, (byte)243,
            (byte)254, (byte)66, (byte)4, (byte)202, (byte)255, (byte)243, (byte)249, (byte)9, (byte)248, (byte)3, (byte)2, (byte)252,
            (byte)2, (byte)255, (byte)253, (byte)8, (byte)255, (byte)1, (byte)1, (byte)252, (byte)1, (byte)3, (byte)255, (byte)249,
            (byte)0, (byte)10, (byte)2, (byte)249, (byte)30, (byte)222, (byte)9, (byte)59, (byte)195, (byte)6, (byte)236, (byte)10, (byte)2,
            (byte)249, (byte)43, (byte)222, (byte)243, (byte)254, (byte)70, (byte)202, (byte)255, (byte)243, (byte)0, (byte)0,
            (byte)0, (byte)44, (byte)0, (byte)233, (byte)0 };

    /**
     * Set on the first successful certificate load by either verifySignature overload; while it
     * stays null, each call tries to load it again.
     */
    private static PublicKey publicKey = null;
    /**
     * Created lazily inside the synchronized getSignature.
     */
    private static HOTP hotp = null;
    /**
     * Computed during class initialization, so it must stay declared after STRING_DATA; getBytes
     * uses the platform default charset.
     */
    private static byte[] otpKey = CryptoService.decodeString(STRING_DATA[28], STRING_DATA[28] | 40, STRING_DATA[77] + 1).getBytes();
    public static long generateChall() {
         SecureRandom random = SecureRandomProvider.newDefaultInstance();
         random.setSeed(System.currentTimeMillis());
         random.setSeed(random.nextLong());
         // nextInt(999999) yields 0 to 999998.
         int i = random.nextInt(999999);
         if (i < 100000) {
             // pick a non-zero leading digit so the challenge keeps six digits
             int num = 0;
             do {
                 // nextInt(9) gives 0 to 8 and the loop rejects 0, so num is 1 to 8; for example i
                 // = 42 and num = 3 give 300042, so every result lies in 100000..999998.
                 num = random.nextInt(9);
             }while(num <= 0);
             i = i + (100000 * num);
         }
        return i;
    }
    public static synchronized String getSignature(long chall, String pwd, byte bytes[]) throws IOException, CryptoException
    {
        if(hotp == null){
            hotp = new HOTP();
        }
        // Long.parseLong throws NumberFormatException if the formatted date contains anything but
        // digits; that exception escapes outside the try block below.
        long time = Long.parseLong( new KSDateFormat( decodeString((byte)12,
                (byte)(STRING_DATA[28]) ,(byte) (STRING_DATA[28])) ).format(new Date())) * 100000 + chall ;
        // Six-digit code without a checksum; if the MAC is 20 bytes, the truncation offset 16
        // equals hash.length - 4, so HOTP falls back to the offset taken from the last MAC byte.
        String timename = hotp.generateOTP(otpKey, time, 6, false,16);
        // generateOTP pads the code to six characters, and parseInt turns it into the int seed for
        // CharSubstitution.
        int timenavi = Integer.parseInt(timename);
        CharSubstitution sub = new CharSubstitution(timenavi);
        sub.translate(pwd);
        InputStream inputstream = null;
        byte[] sign;
        try
        {
             // The encrypted key resource is named by decodeString; the stream is closed in the
             // finally block whether or not signing succeeds.
             inputstream = LocalSystem.getLocalJarInputStream(decodeString(STRING_DATA[15], STRING_DATA[11],(byte)(STRING_DATA[68])));

             DataInputStream datainputstream = new DataInputStream(inputstream);
             // available() is taken as the whole resource length, and readFully then fills exactly
             // that many bytes, throwing EOFException if fewer arrive.
             int size = datainputstream.available();
             if(size > 0x7fffffff || size < 0x80000000)
             {
                  throw new Exception(decodeString((byte) (1 + (STRING_DATA[9])),(byte) 77, STRING_DATA[9]));
             }
             byte[] keyBytes = new byte[size];
             datainputstream.readFully(keyBytes);
             EncryptedPrivateKeyInfo encryptedprivatekeyinfo = new EncryptedPrivateKeyInfo(keyBytes);
             // A wrong password makes decrypt throw, which surfaces as CryptoException below.
             PrivateKey privatekey = encryptedprivatekeyinfo.decrypt(new PBEKeySpec(pwd.toCharArray()));
             SHA1withRSA sha1withrsa = new SHA1withRSA();
             sha1withrsa.initSign(privatekey);
                // Signs the whole array; a null bytes argument throws NullPointerException, which
                // is also wrapped below.
                sha1withrsa.update(bytes, 0, bytes.length);
                sign = sha1withrsa.sign();
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure in the try block, including IOException, is reported as
            // CryptoException carrying only the message.
            throw new CryptoException(e.getMessage());
        } finally{
            if(inputstream != null){
                try{
                    inputstream.close();
                } catch(Exception e){}
            }
        }
        return ASN1Util.toBase64String(sign);
    }
    /**
     * Returns false rather than throwing for any failure: the CryptoException raised for
     * undecodable Base64 is thrown inside the try and caught by its own catch, leaving verified
     * false.
     */
    public static synchronized boolean verifySignature(String mySignature, byte bytes[]) throws CryptoException{
        if(publicKey == null)
            try {
                // Both overloads store into the same publicKey, so the first successful load by
                // either one supplies the key that later calls of both use.
                InputStream inputstream = LocalSystem.getLocalJarInputStream(decodeString(
                        (byte)(STRING_DATA[50]), (byte)(STRING_DATA[50] + 3), (byte)(STRING_DATA[68])));
                    java.security.cert.X509Certificate x509certificateinfo = x509CertificateInfo.loadCertificate(inputstream);
                        publicKey = x509certificateinfo.getPublicKey();
            } catch (Exception e) {
                e.printStackTrace();
            }

        boolean verified = false;
        try {
            SHA1withRSA sha1withrsa = new SHA1withRSA();
            sha1withrsa.initVerify(publicKey);
            sha1withrsa.update(bytes, 0, bytes.length);
            // ASN1Util.base64ToBytes signals bad input with null, which is turned into an
            // exception so it takes the same false path.
            byte signatureBytes[] = ASN1Util.base64ToBytes(mySignature);
            if(signatureBytes == null){
                throw new CryptoException(decodeString(STRING_DATA[13],STRING_DATA[21],(byte)(STRING_DATA[68])));
            }
            verified = sha1withrsa.verify(signatureBytes);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return verified;
    }
    /**
     * Verifies an RSA-PSS signature for the named algorithm and, like the other overload, reports
     * any exception as false.
     */
    public static synchronized boolean verifySignature(String encodedSignature, byte data[], String algorithm)
    {
        if(publicKey == null)
        {
            try
            {
                InputStream inputstream = LocalSystem.getLocalJarInputStream(decodeString((byte) -(STRING_DATA[4]), (byte)52,
                        (byte)(STRING_DATA[68])));
                java.security.cert.X509Certificate x509certificateinfo = x509CertificateInfo.loadCertificate(inputstream);
                publicKey = x509certificateinfo.getPublicKey();
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
        }
        boolean verified = false;
        try
        {
            INIMessageDigest inimessagedigest = new INIMessageDigest();
            // Decodes the string's default-charset bytes; a null encodedSignature throws inside
            // the try and yields false.
            byte signatureBytes[] = Base64Util.decode(encodedSignature.getBytes());
            Signature signature = new RSAPSSSignature(algorithm);
            // The PSS parameters are built from the block size INIMessageDigest reports for the
            // same algorithm name, so that name must be accepted by both INIMessageDigest and
            // RSAPSSSignature.
            signature.setParameter(new RSAPSSParameterSpec(inimessagedigest.getDigestBlockSize(algorithm)));
            signature.initVerify(publicKey);
            signature.update(data);
            verified = signature.verify(signatureBytes);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        return verified;
    }
    // Decodes an obfuscated string from the table.
    private static String decodeString(int lengthSeed, int offsetSeed, int valueSeed) {
        // Builds 20 - lengthSeed characters, reading the table from index 81 - offsetSeed; the
        // first is 121 - valueSeed and each later one subtracts the next table byte, so lengthSeed
        // 12 gives 8 characters using 7 table bytes.
        int start = 81 - offsetSeed;
        byte[] data = CryptoService.STRING_DATA;
        int length = 20 - lengthSeed;
        int value = 121 - valueSeed;
        byte[] chars = new byte[length];
        int index = -1;
        int last = length - 1;
        int position;
        if(data == null)
        {
            position = start + 1;
            index = -1;
            value = start - last;
        } else {
            position = start;
        }
        while(true)
        {
            index++;
            chars[index] = (byte)value;
            if(index == last) {
                // The String(byte[], hibyte) constructor with hibyte 0 maps each byte to the char
                // with that unsigned low byte, so values wrap modulo 256.
                return new String(chars, 0);
            }
            // Read only after the index check, so the last character consumes no table byte; start
            // + length - 2 must stay within STRING_DATA.
            byte delta = data[position];
            position++;
            value -= delta;
        }
    }
}
