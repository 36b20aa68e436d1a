package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SigningSigner;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import javax.crypto.spec.PBEKeySpec;

/**
 * Builds a PKCS#7 SignedData over caller-supplied bytes, wraps it in a ContentInfo and returns its
 * DER encoding. The version field is applied to both the signer and the SignedData.
 */
public class PKCS7Manager {

    private static int decodeKey = 20;

    private static byte[] cachedBytes = null;

    private byte[] signedData;
    private int version = 1;
    private String signingTime = null;

    private byte[] buffer = null;

    /**
     * Reads the file named by certPath and passes its bytes as the certificate argument of the
     * byte[]-certificate overload. That overload reads keyPath itself.
     */
    public byte[] sign(String certPath, String keyPath, String strPassword, byte[] _cert, String digestName, String providerName, String timeStamp)
            throws INICoreException {
        FileInputStream fin = null;
        byte[] result = null;

        try {
            INISAFECore.CoreLogger(4, decryptString(stringKeys[257], decodeKey | 0xb41, -14517));
            INISAFECore.CoreLogger(4, decryptString(stringKeys[47], 3334, -14552) + certPath);
            INISAFECore.CoreLogger(4, decryptString(stringKeys[257], 2182, -14552) + keyPath);
            short s = stringKeys[93];
            // Only a fixed mask is logged for the password, never its value.
            INISAFECore.CoreLogger(4, decryptString(s, s | 0xae1, -14552) + "****");
            INISAFECore.CoreLogger(4, decryptString(stringKeys[105], 1657, -14552) + Hex.dumpHex(_cert));
            INISAFECore.CoreLogger(4, decryptString(stringKeys[47], decodeKey | 0xc29, -14555) + digestName);
            File f = new File(certPath);
            // A missing or unreadable file fails here with a message naming the path, before any
            // stream is opened.
            if (!f.exists() || !f.canRead()) {
                short msg = stringKeys[98];
                String _errorString = decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + certPath + decryptString(stringKeys[1042], 3259, -stringKeys[805]);
                INISAFECore.CoreLogger(1, _errorString);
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
            short s = stringKeys[77];
            short end = stringKeys[98];
            String _errorString = decryptString(s, s | 0x960, 6819) + certPath + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(1, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException ception = new INICoreException(e);
            ception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw ception;

        } catch (IOException e) {
            int i = -stringKeys[386];
            short end = stringKeys[98];
            String _errorString = decryptString(i, i | 0x188, 6819) + certPath + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(1, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException ception = new INICoreException(e);
            ception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw ception;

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
     * Reads the encrypted key from the file at path key, then signs with the given certificate.
     */
    public byte[] sign(X509Certificate cert, String key, String strPassword, byte[] _cert, String digestName, String providerName)
            throws Exception {
        byte[] result = null;
        FileInputStream fin = null;
        try {
            INISAFECore.CoreLogger(4, decryptString(stringKeys[114], 778, -14557) + cert);
            INISAFECore.CoreLogger(4, decryptString(stringKeys[257], 2182, -14552) + key);
            short s = stringKeys[93];
            INISAFECore.CoreLogger(4, decryptString(s, s | 0xae1, -14552) + "****");
            INISAFECore.CoreLogger(4, decryptString(stringKeys[105], 1657, -14552) + Hex.dumpHex(_cert));
            INISAFECore.CoreLogger(4, decryptString(stringKeys[47], decodeKey | 0xc29, -14555) + digestName);
            File f = new File(key);
            if (!f.exists() || !f.canRead()) {
                short msg = stringKeys[98];
                String _errorString = decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + key + decryptString(stringKeys[5], 571, -stringKeys[805]);
                INISAFECore.CoreLogger(1, _errorString);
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
            // Passing an empty timestamp makes the signing time the current time.
            result = sign(cert, pKey, strPassword, _cert, digestName, providerName, "");
        } catch (FileNotFoundException e) {
            short end = stringKeys[98];
            String _errorString = decryptString(-stringKeys[255], stringKeys[11], decodeKey | 0x1b68) + key + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(1, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException ception = new INICoreException(e);
            ception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw ception;
        } catch (IOException e) {
            short s = stringKeys[215];
            short end = stringKeys[98];
            String _errorString = decryptString(s, s | 0x5c0, decodeKey | 0x1b68) + key + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(1, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException ception = new INICoreException(e);
            ception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw ception;

        } catch (Exception e) {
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
     * Converts the password to char[] for PBEKeySpec. A null password throws NullPointerException
     * here, before any signing starts.
     */
    public byte[] sign(X509Certificate cert, byte[] pKey, String strPassword, byte[] _cert, String digestName, String providerName, String timeStamp)
            throws Exception {
        return sign(cert, pKey, strPassword.toCharArray(), _cert, digestName, providerName, timeStamp);
    }

    /**
     * Delegates to authSign with a null fifth argument and the password passed last.
     */
    public byte[] sign(X509Certificate cert, byte[] pKey, byte[] _cert, byte[] plainByte, String providerName, String strPassword)
            throws Exception {
        return authSign(cert, pKey, _cert, plainByte, null, providerName, strPassword);

    }

    /**
     * Decrypts the PKCS#8 key with the password, then signs _cert as Data content with a single
     * signer. The signing time comes from timeStamp, or is the current time when timeStamp is null
     * or empty.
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
            // SignedData.sign takes an array, but this method always supplies exactly one signer.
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
                // The decoded text must be a decimal count of seconds. For example, "MTAw" decodes
                // to "100", giving 100 * 1000L = 100000 ms. The long literal keeps the
                // multiplication from overflowing int. Text that is not numeric, or is outside int
                // range, throws NumberFormatException, which the general catch turns into an
                // INICoreException.
                long timeVal = (Integer.parseInt(new String(Base64Util.decode(timeStamp.getBytes()))) * 1000L);
                SigningDate = new Date(timeVal);
            }
            signers[0].setSigningTime(SigningDate);

            SignedData signedData = new SignedData();
            signedData.setVersion(version);
            // The digest algorithm is registered on the SignedData as well as on the signer,
            // because the SignedData's digestAlgorithms set must list every algorithm its signers
            // use.
            signedData.addMessageDigestAlgorithm(mdAlgID);
            signedData.setContent(data);
            signedData.sign(signers, providerName);
            ContentInfo ci = new ContentInfo();
            ci.setContent(signedData);
            DEREncoder derEncoder = new DEREncoder();
            ci.encode(derEncoder);
            byte[] signedDataBytes = derEncoder.toByteArray();

            // The encoding is handed to setSignedData before it is returned, so the instance and
            // the caller both see the same result.
            setSignedData(signedDataBytes);

            return signedDataBytes;
        } catch (ASN1Exception e) {
            short s = stringKeys[93];
            short end = stringKeys[98];
            // The password appears only as a fixed mask. The certificate, key and content bytes
            // are logged as hex.
            INISAFECore.CoreLogger(1, decryptString(-stringKeys[255], 397, decodeKey | 0xffffc743) + Hex.dumpHex(cert.getEncoded()) + decryptString(s, s | 0x1c2, -stringKeys[805]) +
                    Hex.dumpHex(pKey) + decryptString(stringKeys[75], decodeKey | 0x689, -stringKeys[805]) + "****" + decryptString(stringKeys[105], 2114, -14552) + Hex.dumpHex(_cert) + decryptString(stringKeys[87], 2760, -stringKeys[805]) + digestName +
                    decryptString(end, end | 0x598, -stringKeys[805]));
            INICoreException exception = new INICoreException(e);
            exception.setErrorCode(decryptString(stringKeys[135], 2795, -14523));
            throw exception;
        } catch (Exception e) {
            short s = stringKeys[93];
            short end = stringKeys[98];
            INISAFECore.CoreLogger(1, decryptString(stringKeys[367], stringKeys[63] - 1, -14520) + Hex.dumpHex(cert.getEncoded()) +
                    decryptString(s, s | 0x1c2, -stringKeys[805]) +
                    Hex.dumpHex(pKey) + decryptString(stringKeys[75], decodeKey | 0x689, -stringKeys[805]) + "****" + decryptString(stringKeys[105], 2114, -14552) + Hex.dumpHex(_cert) +
                    decryptString(stringKeys[87], 2760, -stringKeys[805]) + digestName + decryptString(end, end | 0x598, -stringKeys[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException ception = new INICoreException(e);
            ception.setErrorCode(decryptString(stringKeys[135], 2547, -14523));
            throw ception;
        } finally {
            // Runs on success and on every failure, so the PBEKeySpec's copy of the password is
            // wiped once the key has been decrypted or decryption has failed. The caller's char[]
            // is left as it was.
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
     * Reads the encrypted key from the file at path key, then delegates with the certificate and
     * key as byte arrays.
     */
    public byte[] sign(byte[] cert, String key, String strPassword, byte[] _cert, String digestName, String providerName, String timeStamp)
            throws INICoreException {
        DataInputStream fis = null;
        FileInputStream fin = null;

        try {
            short s = stringKeys[22];
            INISAFECore.CoreLogger(4, decryptString(s, s | 0x994, decodeKey | 0xffffc721) + Hex.dumpHex(cert));
            INISAFECore.CoreLogger(4, decryptString(stringKeys[257], 2182, -14552) + key);
            INISAFECore.CoreLogger(4, decryptString(stringKeys[105], 1657, -14552) + Hex.dumpHex(_cert));
            INISAFECore.CoreLogger(4, decryptString(stringKeys[47], decodeKey | 0xc29, -14555) + digestName);
            File f = new File(key);
            if (!f.exists() || !f.canRead()) {
                short msg = stringKeys[98];
                String _errorString =
                        decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + key + decryptString(stringKeys[17], 1216, -stringKeys[805]);
                INISAFECore.CoreLogger(1, _errorString);
                throw new INICoreException(decryptString(msg, msg | 0x56d, decodeKey | 0xffffc729) + key + decryptString(-stringKeys[81], 1929, -stringKeys[805]));
            }
            fin = new FileInputStream(f);
            fis = new DataInputStream(fin);
            int available = fis.available();
            if (available > Integer.MAX_VALUE || available < Integer.MIN_VALUE) {
                throw new INICoreException(decryptString(stringKeys[7], 1441, -14556));
            }
            byte[] pKey = new byte[available];
            // readFully either fills the whole array or throws EOFException. That exception is an
            // IOException and is reported by the IOException branch below.
            fis.readFully(pKey);
            return sign(cert, pKey, strPassword, _cert, digestName, providerName, timeStamp);
        } catch (FileNotFoundException e) {
            short end = stringKeys[98];
            String _errorString = decryptString(-stringKeys[255], 3144, decodeKey | 0x1b68) + key + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(1, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException ception = new INICoreException(e);
            ception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw ception;
        } catch (IOException e) {
            short end = stringKeys[98];
            String _errorString = decryptString(stringKeys[215], 2950, decodeKey | 0x1b68) + key + decryptString(end, end | 0x598, -stringKeys[805]);
            INISAFECore.CoreLogger(1, _errorString);
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException ception = new INICoreException(e);
            ception.setErrorCode(decryptString(stringKeys[135], 2889, -14523));
            throw ception;
        } finally {
            try {
                // Closing the DataInputStream also closes fin, so the second close does nothing.
                // Each close has its own try so that one failure cannot skip the other.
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

}
