package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Time;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.EnvelopedData;
import com.lordara.pkcs.pkcs7.PKCS7ManageCert;
import com.lordara.pkcs.pkcs7.PKCS7RSAKey;
import com.lordara.pkcs.pkcs7.RecipientInfo;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.VerifyingSigner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public class PKCS7Manager {

    private static int decodeKey = 20;
    private byte[] inputData;
    private static byte[] cachedBytes = null;
    private static SecretKey secretKey = null;
    private String signingTime = null;

    public byte[] doCipherAttribute(byte[] data, Date signTime, int opmode) {
        byte[] seed, iv;
        seed = new byte[16];
        iv = new byte[16];
        DEREncoder enc = new DEREncoder();
        Time t = new Time(signTime);
        INIMessageDigest md = new INIMessageDigest();
        byte[] timedata = new byte[13];
        byte[] tmp;
        try {
            t.encode(enc);
            t.getTime();
            tmp = enc.toByteArray();

            // skip the tag and length of the encoded time
            System.arraycopy(tmp, 2, timedata, 0, 13);

            for (int i = 0; i < 3; i++) {
                timedata = md.doDigest(timedata, this.decryptString(encodedTable[103], 3366, -14523));
            }

        } catch (Exception e) {

            INISAFECore.CoreLogger(1, signTime + this.decryptString(encodedTable[107], 3022, 2776));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

        }
        System.arraycopy(timedata, 0, seed, 0, 16);
        System.arraycopy(timedata, 16, iv, 0, 16);
        try {
            INICipher cip = new INICipher();
            byte[] result = cip.doSymmetric(opmode, cip.Symmetric_makeSessionKey(seed, this.decryptString(encodedTable[121], decodeKey | 0x509, -14523)), iv, this.decryptString(decodeKey, 2319, -14523), data);
            return result;
        } catch (Exception e) {

            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[114], decodeKey | 0xc20, decodeKey | 0xffffc743) + ((opmode == 1) ? this.decryptString(encodedTable[48], -encodedTable[56], 580) : this.decryptString(encodedTable[48], encodedTable[48] | 0x311, 2723)) + this.decryptString(decodeKey, 1753, -14472) + signTime + this.decryptString(encodedTable[75], 844, -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return null;
        }
    }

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

            byte[] digestReverse = new byte[32];
            int i, j;

            // the digest followed by its byte-reversed copy
            byte[] chatstr = digestOne;
            for (i = chatstr.length - 1, j = 0; i >= 0; i--, j++) {
                digestReverse[j] = chatstr[i];
            }

            System.arraycopy(digestOne, 0, digestTwo, 0, 32);
            System.arraycopy(digestReverse, 0, digestTwo, 32, 32);
            for (i = 0; i < 7; i++) {

                digestTwo = md.doDigest(digestTwo, this.decryptString(encodedTable[103], 3366, -14523));

            }

        } catch (Exception e) {

            INISAFECore.CoreLogger(1, signTime + this.decryptString(encodedTable[107], 3022, 2776));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            digestTwo = null;

        }
        System.arraycopy(digestTwo, 0, seed, 0, 16);
        System.arraycopy(digestTwo, 16, iv, 0, 16);
        try {
            INICipher cip = new INICipher();
            byte[] result = cip.doSymmetric(opmode, cip.Symmetric_makeSessionKey(seed, this.decryptString(encodedTable[121], decodeKey | 0x509, -14523)), iv, this.decryptString(decodeKey, 2319, -14523), data);
            return result;
        } catch (Exception e) {

            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[114], decodeKey | 0xc20, decodeKey | 0xffffc743) + ((opmode == 1) ? this.decryptString(encodedTable[48], -encodedTable[56], 580) : this.decryptString(encodedTable[48], encodedTable[48] | 0x311, 2723)) + this.decryptString(decodeKey, 1753, -14472) + signTime + this.decryptString(encodedTable[75], 844, -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return null;
        }
    }

    public byte[] eb_sign(String storeType, String keyPass, String signAlg, byte[] data, String certPolicyOID, String delimiter) throws Exception {
        try {
            return removeContentType(sign(storeType, keyPass, signAlg, data, certPolicyOID, delimiter, ""));

        } catch (INICoreException e) {
            INISAFECore.CoreLogger(1, this.decryptString(-encodedTable[1353], decodeKey | 0x2cb, 6544) + storeType + this.decryptString(encodedTable[107], 1073, -encodedTable[805]) + keyPass + this.decryptString(encodedTable[46], decodeKey | 0x34a, -encodedTable[805]) + signAlg + this.decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[87], 2760, -encodedTable[805]) + certPolicyOID + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(this.decryptString(encodedTable[75], 2777, -encodedTable[512]) + e.toString());
        } catch (Exception e) {

            INISAFECore.CoreLogger(1, this.decryptString(-encodedTable[1353], decodeKey | 0x2cb, 6544) + storeType + this.decryptString(encodedTable[107], 1073, -encodedTable[805]) + keyPass + this.decryptString(encodedTable[46], decodeKey | 0x34a, -encodedTable[805]) + signAlg + this.decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[87], 2760, -encodedTable[805]) + certPolicyOID + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(this.decryptString(encodedTable[47], 1796, -14509) + e.toString());
        }
    }

    public byte[] eb_sign(X509Certificate user, byte[] chatkey, String rawkey, byte[] data, String keyPass, String signAlg) throws Exception {
        try {
            return removeContentType(sign(user, chatkey, rawkey, data, keyPass, signAlg, ""));
        } catch (INICoreException e) {

            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[20], 1619, 6544) + Hex.dumpHex(user.getEncoded()) + this.decryptString(encodedTable[93], encodedTable[93] | 0x1c2, -encodedTable[805]) + Hex.dumpHex(chatkey) + this.decryptString(encodedTable[46], decodeKey | 0x34a, -encodedTable[805]) + rawkey + this.decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[87], 2760, -encodedTable[805]) + keyPass + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(this.decryptString(encodedTable[75], 2777, -encodedTable[512]) + e.toString());
        } catch (Exception e) {

            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[20], 1619, 6544) + Hex.dumpHex(user.getEncoded()) + this.decryptString(encodedTable[93], encodedTable[93] | 0x1c2, -encodedTable[805]) + Hex.dumpHex(chatkey) + this.decryptString(encodedTable[46], decodeKey | 0x34a, -encodedTable[805]) + rawkey + this.decryptString(encodedTable[7], encodedTable[98], -encodedTable[805]) + Hex.dumpHex(data) + this.decryptString(encodedTable[87], 2760, -encodedTable[805]) + keyPass + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(this.decryptString(encodedTable[47], 1796, -14509) + e.toString());
        }
    }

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

    public byte[] envelop_addContentType(byte[] data) throws Exception {
        EnvelopedData ed;


        byte[] packet = null;

        try {


            BERDecoder dec = new BERDecoder(data);
            ed = new EnvelopedData();
            ed.decode(dec);
        } catch (Exception e) {
            e.printStackTrace();
            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[1060] - 1, encodedTable[1060] - 1 | 0x9b1, -14509) + Hex.dumpHex(data) + this.decryptString(encodedTable[98], encodedTable[98] | 0x598, -encodedTable[805]));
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

    public byte[] envelop_decrypt(byte[] data, String mac, String keyPass, String keyAlg, String keyPath) {
        try {
            INISAFECore.CoreLogger(4, this.decryptString(encodedTable[22], decodeKey | 0xaa1, -14541) + Hex.dumpHex(data));
            INISAFECore.CoreLogger(4, this.decryptString(encodedTable[93], 2210, decodeKey | 0xffffc721) + mac);
            INISAFECore.CoreLogger(4, this.decryptString(encodedTable[93], encodedTable[93] | 0x882, -14552) + keyPass);
            INISAFECore.CoreLogger(4, this.decryptString(encodedTable[87], 2341, -14552) + keyAlg);
            BERDecoder dec = new BERDecoder(data);

            ContentInfo contentInfo = new ContentInfo();
            contentInfo.decode(dec);
            contentInfo.getContentType().getName();


            PKCS7RSAKey pkcs7rsakey = new PKCS7RSAKey(keyPass, keyAlg, mac);
            EnvelopedData envelopedData = (EnvelopedData) contentInfo.getContent();

            envelopedData.open(pkcs7rsakey, keyPath);
            if (!envelopedData.getContentType().equals(com.lordara.pkcs.pkcs7.PKCS7Factory.data)) {

                INISAFECore.CoreLogger(1, this.decryptString(encodedTable[5], 3345, -encodedTable[439]));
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

            INISAFECore.CoreLogger(1, this.decryptString(-encodedTable[255], 592, -14541));
            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[22], decodeKey | 0xaa1, -14541) + Hex.dumpHex(data));
            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[93], 2210, decodeKey | 0xffffc721) + mac);
            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[93], encodedTable[93] | 0x882, -14552) + keyPass);
            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[87], 2341, -14552) + keyAlg);


            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return data;
        }
    }

    public byte[] envelop_decrypt(byte[] data, X509Certificate encCert, PrivateKey priKey) {
        return this.envelop_decrypt(data, encCert, priKey, this.decryptString(encodedTable[121], encodedTable[944], -14523));

    }

    public byte[] envelop_decrypt(byte[] data, X509Certificate encCert, PrivateKey priKey, String certPolicyOID) {
        try {
            INISAFECore.CoreLogger(4, this.decryptString(encodedTable[22], decodeKey | 0xaa1, -14541) + Hex.dumpHex(data));

            BERDecoder dec = new BERDecoder(data);

            ContentInfo contentInfo = new ContentInfo();
            contentInfo.decode(dec);
            contentInfo.getContentType().getName();


            PKCS7RSAKey pkcs7rsakey = new PKCS7RSAKey(priKey, encCert);
            EnvelopedData envelopedData = (EnvelopedData) contentInfo.getContent();

            envelopedData.open(pkcs7rsakey, certPolicyOID);
            if (!envelopedData.getContentType().equals(com.lordara.pkcs.pkcs7.PKCS7Factory.data)) {

                INISAFECore.CoreLogger(1, this.decryptString(encodedTable[5], 3345, -encodedTable[439]));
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

            INISAFECore.CoreLogger(1, this.decryptString(-encodedTable[255], 592, -14541));
            INISAFECore.CoreLogger(1, this.decryptString(encodedTable[22], decodeKey | 0xaa1, -14541) + Hex.dumpHex(data));


            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return data;
        }
    }

    public byte[] envelop_encrypt(byte[] data, X509Certificate encCert, String certPolicyOID, String encAlg) throws INICoreException {

        return this.envelop_encrypt(data, encCert, null, null, certPolicyOID, encAlg);
    }

    public byte[] envelop_encrypt(byte[] data, X509Certificate encCert, byte[] keyData, String certPolicyOID, String encAlg) throws INICoreException {
        return this.envelop_encrypt(data, encCert, keyData, null, certPolicyOID, encAlg);
    }
}
