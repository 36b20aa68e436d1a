package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.BEREncoder;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.PKCS7RSAKey;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SignerInfo;
import com.lordara.pkcs.pkcs7.SigningSigner;
import com.lordara.pkcs.pkcs7.VerifyingSigner;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.PBEKeySpec;

public class PKCS7Manager
{

    private String          signingTime                             = null;

    private static int      decodeKey                               = 20;

    static private byte[]   cachedBytes                             = null;

    private byte[]          inputData;

    private SignedData      parsedSignedData;

    /**
     * Delegates with an empty string as the final argument, so both overloads share one signing
     * path.
     */
    public byte[] authSign(String certPath, String keyPath, String password, byte[] inData_or_signedData, String outputFilePath, String encoding) throws Exception
    {
        return authSign(certPath, keyPath, password, inData_or_signedData, outputFilePath, encoding, "");
    }

    public byte[] authSign(String certPath, String keyPath, String password, byte[] inData_or_signedData, String str4, String str5, String str6) throws Exception
    {
    	// Passes null for the certificate and key objects, so the signature is built from the
    	// certificate and key paths only.
    	return createSignature(certPath, null, keyPath, null, password, inData_or_signedData, str4, str5, str6);
    }
    
    /**
     * 인증서 파일과 개인키 파일을 읽어 signedData 에 부가서명을 수행한다.
     */
    public byte[] addSign(String certPath, String keyPath, String password, byte[] signedData_Byte) throws INICoreException
    {
        // Both buffers are filled from files. The bytes read from keyPath are passed on as the
        // encrypted PKCS#8 key, not as signed data.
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
            INISAFECore.CoreLogger(1, decodeString(encodedTable[114], 1432, decodeKey | 0xffffc721) + certPath);
            INISAFECore.CoreLogger(1, decodeString(encodedTable[257], 2182, -14552) + keyPath);
            // The password is never written to the log; a fixed mask is logged in its place.
            INISAFECore.CoreLogger(1, decodeString(encodedTable[246], 1491, -14552) + "****");
            INISAFECore.CoreLogger(1, decodeString(encodedTable[47], 1498, -14555) + Hex.dumpHex(signedData_Byte));
            INISAFECore.CoreLogger(1, decodeString(encodedTable[79], 3405, decodeKey | 0x1b68));
                
            INICoreException _ie = new INICoreException(fe);
            _ie.setErrorCode(decodeString(encodedTable[135], 2889, -14523));
            throw _ie;
        } catch (IOException e) {
            INISAFECore.CoreLogger(1, decodeString(encodedTable[1142], encodedTable[1142] | 0x685, decodeKey | 0x1b68) + certPath + decodeString(encodedTable[87], 344, -encodedTable[805]) + keyPath + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 2889, -14523));
            
            throw _ie;
        } finally {
            // Each stream is closed in its own try block. If the first open failed, the second
            // stream is still null, and the resulting NullPointerException is swallowed here.
            try { certFis.close(); } catch(Exception e1) {}
            try { signedDataFis.close(); } catch(Exception e1) {}
        }

        return addSign(certificate, signedData, password, signedData_Byte);
    }

    /**
     * 개인키 파일을 읽어 부가서명을 수행한다.
     */
    public byte[] addSign(X509Certificate cert, String keyPath, String strKeyPW, byte[] dataToSign_or_SignedData) throws INICoreException
    {
        PrivateKey signKey;

        try {
            // Any failure while loading the key, such as a wrong password or an unreadable file,
            // is rethrown as INICoreException. The password itself is masked in the log.
            signKey = INIHandlerKeyPair.loadPrivateKey(keyPath, strKeyPW);
        } catch(Exception e) {
            INISAFECore.CoreLogger(1, decodeString(encodedTable[258], encodedTable[258] | 0x350, decodeKey | 0x1b68) + keyPath + decodeString(encodedTable[257], 1297, -encodedTable[805]) + "****" + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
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
            // A co-signature is added only to input that verifies first. A false result is turned
            // into an INICoreException and rewrapped by the handler below.
            boolean ret = verify(signedData);
            INISAFECore.CoreLogger(4, decodeString(encodedTable[215], 2913, decodeKey | 0xffffc723) + ret + decodeString(encodedTable[77], 1088, -encodedTable[805]));

            if( ret == false ) {
                INISAFECore.CoreLogger(1, decodeString(encodedTable[4], 2124, encodedTable[98]) + Hex.dumpHex(signedData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                throw new INICoreException(decodeString(encodedTable[1060], 1546, -14520));
            }

            // 검증된 파일에 부가서명을 붙인다.
            ByteArrayInputStream is  = new ByteArrayInputStream(signedData);        
            BERDecoder der  = new BERDecoder(is);
            ContentInfo ci = new ContentInfo();
            ci.decode(der);

            SigningSigner s = new SigningSigner();
            s.setSigningKey(signKey, cert);                
            
            s.setSigningTime(); // 가져온 현재 시간을 set한다.
            SigningSigner s1[] = {s};              
            
            // The new SignedData takes the decoded content of the input ContentInfo as its own
            // content and is signed only by the new signer. The earlier signed content is
            // therefore carried inside the result rather than listed beside it.
            SignedData newSignStr = new SignedData();
            newSignStr.setContent(ci.getContent());
            newSignStr.sign(s1);
    
            os = new ByteArrayOutputStream();
            BEREncoder enc = new BEREncoder(os);
            ci = new ContentInfo();
            ci.setContent(newSignStr);
            ci.encode(enc);
            
            // The stream returned by enc.getOutputStream() is the ByteArrayOutputStream created
            // above, which is why this cast holds.
            encoded = ((ByteArrayOutputStream)enc.getOutputStream()).toByteArray();
            setSignedData(encoded);
        } catch(ASN1Exception e) {
            INISAFECore.CoreLogger(1, decodeString(-encodedTable[1353], 1389, -14520) + Hex.dumpHex(signedData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 2795, -14523));
            
            throw _ie;

        } catch(INICoreException e) {
            INISAFECore.CoreLogger(1, decodeString(-encodedTable[1353], 1389, -14520) + Hex.dumpHex(signedData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 1873, -14523));
            
            throw _ie;

        } catch(Exception e) {
            INISAFECore.CoreLogger(1, decodeString(-encodedTable[1353], 1389, -14520) + Hex.dumpHex(signedData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);        
            INICoreException _ie = new INICoreException(e);
            _ie.setErrorCode(decodeString(encodedTable[135], 2547, -14523));
            
            throw _ie;

        } finally {
            // os is still null if the failure happened before encoding. The NullPointerException
            // that close() then throws is ignored.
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
            // A null password fails at toCharArray() and ends in the generic handler below, with
            // the general error code.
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
        // Wraps a single attribute in a one-entry map. The name must be a String and the value a
        // byte[], as the map overload requires.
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
        // Both inputData and parsedSignedData are instance fields overwritten on every call, so
        // one instance must not serve concurrent calls.
        inputData = signedData;

        // Any failure is logged and reported by returning null, never by throwing. This includes a
        // failed verification, a null map, and a key or value of the wrong type.
        try {
            // unauthenticated Attributes를 추가하기 위해서는 기존 Meassge를 가져온다.
            ByteArrayInputStream is = new ByteArrayInputStream(inputData);        
            BERDecoder der = new BERDecoder(is);
            ContentInfo ci = new ContentInfo();
            ci.decode(der);

            PKCS7RSAKey verifyingKey = new PKCS7RSAKey();
            parsedSignedData = (SignedData) ci.getContent();
            VerifyingSigner[] vss = parsedSignedData.verify(verifyingKey);

            INISAFECore.CoreLogger(4, decodeString(encodedTable[133], 1667, -14520) + vss.length + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            boolean bVerify = true;
            // Every signer must verify. The first failure throws, and the handler below turns that
            // into a null result.
            for (int i = 0; i < vss.length; i++) {
                bVerify = vss[i].getVerifyResult();

                INISAFECore.CoreLogger(4, decodeString(encodedTable[93], 2468, -14520) + i + decodeString(encodedTable[10], 3056, -encodedTable[805]) + bVerify + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                INISAFECore.CoreLogger(4, decodeString(encodedTable[93], 2468, -14520) + i + decodeString(encodedTable[93], 1057, -encodedTable[805]) + vss[i].getSigningTime() + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

                if( bVerify == false ) {
                    INISAFECore.CoreLogger(1, decodeString(-encodedTable[81], -encodedTable[81] | 0xd09, decodeKey | 0x668) + new String(Base64Util.encode(inputData)) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                    throw new Exception(decodeString(-encodedTable[81], -encodedTable[81] | 0xd09, decodeKey | 0x668) + new String(Base64Util.encode(inputData)) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                }
            }

            // Attributes are added only to the first signer. With no signers, this index fails and
            // the method returns null.
            VerifyingSigner vs = vss[0];
            SignerInfo si = vs.getSignerInfo();

            // The first signer must carry a signing time, or nothing is changed and the method
            // returns null.
            if (si.getSigningTime() == null) {
                INISAFECore.CoreLogger(1, decodeString(encodedTable[1251], encodedTable[1251] | 0x80, decodeKey | 0x668) + si.getSigningTime() + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
                throw new Exception(decodeString(encodedTable[24], 3232, decodeKey | 0x668));
            }

            for (Iterator it = hashmap.keySet().iterator(); it.hasNext();) {
                key = (String) it.next();
                // Values must be byte[] and keys String, or the casts fail and the method returns
                // null.
                si.setUnauthenticatedAttributeValue(key, (byte[]) hashmap.get(key));
            }
            
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            BEREncoder enc = new BEREncoder(os);
            ci = new ContentInfo();
            // The SignedData decoded above is re-encoded after its first SignerInfo has been
            // changed in place. Unauthenticated attributes are not covered by the signature, so it
            // still verifies.
            ci.setContent(parsedSignedData);
            ci.encode(enc);

            return os.toByteArray();
        } catch (Exception e) {
            // key holds the last attribute name tried, or null if the failure came before the
            // attribute loop.
            INISAFECore.CoreLogger(1, decodeString(encodedTable[246], 1290, decodeKey | 0x668) + key + decodeString(encodedTable[77], encodedTable[5], -encodedTable[805]) + Hex.dumpHex(inputData) + decodeString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return null;
        }
    }
}
