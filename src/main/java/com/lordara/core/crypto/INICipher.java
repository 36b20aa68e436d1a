/*
 * Wraps a provider's Cipher, KeyGenerator and SecretKeyFactory behind many overloads that all
 * funnel into a few core methods: the Key-based Symmetric_encrypt, doSymmetric, doAsymmetric,
 * bufferEncrypt, doFileEncrypt and streamSymmetricCrypt. Overloads that take raw key bytes first
 * turn them into a SecretKey through Symmetric_makeSessionKey, and overloads that take a raw IV
 * wrap it in an IvParameterSpec. Where no provider is given, LordaraProvider.NAME is filled in,
 * except in the stream and PBKDF paths, whose lookups name no provider. Algorithm strings are
 * split on a separator by getConvertAlg, getSymmetricKeyAlg and requiresIv. That separator, the
 * names being matched and every log and exception text are built at run time by decodeString from
 * encodedChars2 and keyMask. Most failures are logged through INISAFECore.CoreLogger and rethrown
 * with a new message.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.pkcs.pkcs5.PKCS5Manager;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherInputStream;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.KeyGenerator;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Keeps no cipher state between calls: each operation fetches and initialises its own Cipher. The
 * instance fields are defaults that no method here reassigns, so one instance can serve unrelated
 * calls. Most public methods are overload chains that fill in the provider, wrap an IV or build a
 * key before reaching one core method.
 */
public class INICipher
  extends CryptoVerification
{

    /**
     * Nothing to set up; the fields take their declared initial values.
     */
    public INICipher()
    {
    }

    /**
     * With LordaraProvider.NAME filled in, this reaches doAsymmetric in mode 2. Because the digest
     * is not null, doAsymmetric builds an RSAOAEPParameterSpec from it.
     */
    public byte[] Asymmetric_decrypt(Key privKey, String paddAlg, String digestAlg, byte data[])
        throws Exception
    {
        return Asymmetric_decrypt(privKey, paddAlg, digestAlg, data, LordaraProvider.NAME);
    }

    public byte[] Asymmetric_decrypt(Key privKey, String paddAlg, String digestAlg, byte data[], String provider)
        throws Exception
    {
        // Every decrypt path in this class hands mode 2 to Cipher.init, and every encrypt path
        // hands mode 1.
        return doAsymmetric(2, privKey, paddAlg, digestAlg, data, provider);
    }

    public byte[] Asymmetric_decrypt(Key privKey, String paddAlg, byte data[])
        throws Exception
    {
        return Asymmetric_decrypt(privKey, paddAlg, data, LordaraProvider.NAME);
    }

    public byte[] Asymmetric_decrypt(Key privKey, String paddAlg, byte data[], String provider)
        throws Exception
    {
        // A null digest makes doAsymmetric use the two-argument init, so no parameter spec is
        // passed and paddAlg alone decides how the padding is set up.
        return doAsymmetric(2, privKey, paddAlg, ((String) (null)), data, provider);
    }

    public byte[] Asymmetric_encrypt(Key pubKey, String paddAlg, String digestAlg, byte data[])
        throws Exception
    {
        return Asymmetric_encrypt(pubKey, paddAlg, digestAlg, data, LordaraProvider.NAME);
    }

    public byte[] Asymmetric_encrypt(Key pubKey, String paddAlg, String digestAlg, byte data[], String provider)
        throws Exception
    {
        // Same route as the decrypt overload above, with mode 1 instead of 2.
        return doAsymmetric(1, pubKey, paddAlg, digestAlg, data, provider);
    }

    public byte[] Asymmetric_encrypt(Key pubKey, String paddAlg, byte data[])
        throws Exception
    {
        // Unlike its siblings, this goes through the five-argument encrypt overload with a null
        // digest rather than straight to doAsymmetric; the resulting call is the same.
        return Asymmetric_encrypt(pubKey, paddAlg, null, data, LordaraProvider.NAME);
    }

    public byte[] Asymmetric_encrypt(Key pubKey, String paddAlg, byte data[], String provider)
        throws Exception
    {
        return doAsymmetric(1, pubKey, paddAlg, ((String) (null)), data, provider);
    }

    /**
     * Decryption with a ready Key has no dedicated method. It goes through doSymmetric and so
     * shares that method's parsing of sAlg and its error handling.
     */
    public byte[] Symmetric_decrypt(Key key, IvParameterSpec iv, String sAlg, byte data[])
        throws Exception
    {
        return Symmetric_decrypt(key, iv, sAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_decrypt(Key key, IvParameterSpec iv, String sAlg, byte data[], String provider)
        throws Exception
    {
        return doSymmetric(2, key, iv, sAlg, data, provider);
    }

    public byte[] Symmetric_decrypt(Key key, byte iv[], String sAlg, byte data[])
        throws Exception
    {
        return Symmetric_decrypt(key, iv, sAlg, data, LordaraProvider.NAME);
    }

    /**
     * The raw IV bytes are wrapped without any length check; whether the length suits the mode is
     * left to the cipher's init inside doSymmetric.
     */
    public byte[] Symmetric_decrypt(Key key, byte iv[], String sAlg, byte data[], String provider)
        throws Exception
    {
        IvParameterSpec iv_spec = new IvParameterSpec(iv);
        return Symmetric_decrypt(key, iv_spec, sAlg, data, provider);
    }

    public byte[] Symmetric_decrypt(byte key[], IvParameterSpec iv, String sAlg, String kAlg, byte data[])
        throws Exception
    {
        // kAlg names the key algorithm separately from the transformation sAlg. Both the key and
        // the cipher here use the default provider.
        Key skey = Symmetric_makeSessionKey(key, kAlg);
        return Symmetric_decrypt(skey, iv, sAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_decrypt(byte key[], IvParameterSpec iv, String sAlg, String kAlg, byte data[], String provider)
        throws Exception
    {
        // The key is built under kAlg on the same provider that will run the cipher.
        Key skey = Symmetric_makeSessionKey(key, kAlg, provider);
        return Symmetric_decrypt(skey, iv, sAlg, data, provider);
    }

    public byte[] Symmetric_decrypt(byte key[], IvParameterSpec iv, String sAlg, byte data[])
        throws Exception
    {
        return Symmetric_decrypt(key, iv, sAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_decrypt(byte key[], IvParameterSpec iv, String sAlg, byte data[], String provider)
        throws Exception
    {
        // Without a kAlg, the whole transformation is handed over. Symmetric_makeSessionKey cuts
        // it back to the text before the first separator to find the key algorithm.
        Key skey = Symmetric_makeSessionKey(key, sAlg, provider);
        return Symmetric_decrypt(skey, iv, sAlg, data, provider);
    }

    public byte[] Symmetric_decrypt(byte key[], byte iv[], String sAlg, String kAlg, byte data[])
        throws Exception
    {
        return Symmetric_decrypt(key, iv, sAlg, kAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_decrypt(byte key[], byte iv[], String sAlg, String kAlg, byte data[], String provider)
        throws Exception
    {
        // The IV is wrapped first; the key bytes are then turned into a key under kAlg by the
        // IvParameterSpec overload.
        IvParameterSpec iv_spec = new IvParameterSpec(iv);
        return Symmetric_decrypt(key, iv_spec, sAlg, kAlg, data, provider);
    }

    public byte[] Symmetric_decrypt(byte key[], byte iv[], String sAlg, byte data[])
        throws Exception
    {
        return Symmetric_decrypt(key, iv, sAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_decrypt(byte key[], byte iv[], String sAlg, byte data[], String provider)
        throws Exception
    {
        // Same as above, but the key algorithm is derived from sAlg itself.
        IvParameterSpec iv_spec = new IvParameterSpec(iv);
        return Symmetric_decrypt(key, iv_spec, sAlg, data, provider);
    }

    public byte[] Symmetric_encrypt(Key key, IvParameterSpec IV, String sAlg, byte data[])
        throws Exception
    {
        // Default-provider form of the core encryption method below.
        return Symmetric_encrypt(key, IV, sAlg, data, LordaraProvider.NAME);
    }

    /**
     * Core encryption path for a ready Key. sAlg is rewritten by getConvertAlg before the provider
     * lookup. requiresIv still inspects the caller's original sAlg to decide whether IV is passed,
     * so for a mode it does not recognise, IV is not used.
     */
    public byte[] Symmetric_encrypt(Key key, IvParameterSpec IV, String sAlg, byte data[], String provider)
        throws Exception
    {
        try
        {
            String convertAlg = getConvertAlg(sAlg);
            Cipher cipher = Cipher.getInstance(convertAlg, provider);
            // Only modes that requiresIv recognises receive IV. For any other mode, including a
            // string with no mode part, IV may be null without harm here.
            if(requiresIv(sAlg))
                cipher.init(1, key, IV);
            else
                cipher.init(1, key);
            // One doFinal over the whole array does the complete operation, so the entire input
            // and output sit in memory at once.
            byte outdata[] = cipher.doFinal(data);
            return outdata;
        }
        catch(NoSuchAlgorithmException e)
        {
            // Each catch logs through CoreLogger, then throws a new exception of the same type
            // with a fresh message. The original is not attached as a cause, so only its text
            // survives, and only where it is appended.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x7a, encodedChars2[11], -13929) + sAlg + decodeString(0, 957, 0));
            throw new NoSuchAlgorithmException(decodeString(keyMask & 0x70, 711, 37) + sAlg);
        }
        catch(NoSuchPaddingException e)
        {
            // lastIndexOf picks the text after the final separator, normally the padding part.
            // With no separator, beginIndex is -1 and the whole sAlg is logged.
            int beginIndex = sAlg.lastIndexOf(decodeString(0, 796, encodedChars2[1] + 1));
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedChars2[0], 117, -13929) + sAlg.substring(beginIndex + 1) + decodeString(0, 957, 0));
            throw new NoSuchPaddingException(decodeString(keyMask & 0x7a, 557, 37) + e.toString());
        }
        catch(NoSuchProviderException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(31, 1217, encodedChars2[2] - 1) + provider + decodeString(0, 957, 0));
            throw new NoSuchProviderException(decodeString(15, 726, 37) + provider);
        }
        catch(InvalidKeyException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(19, 1025, -14481) + decodeString(0, 957, 0));
            throw new InvalidKeyException(decodeString(keyMask & 0x77, 1238, 32) + e.toString());
        }
        catch(InvalidAlgorithmParameterException e)
        {
            // This catch and the block-size and state catches below also write the stack trace to
            // the core log; the catches above them do not.
            int mask = keyMask & 0x7a;
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(mask, mask | 0x3a5, -14481) + sAlg + decodeString(0, 957, 0));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new InvalidAlgorithmParameterException(decodeString(36, 174, 32) + e.toString());
        }
        catch(BadPaddingException e)
        {
            // The log line for bad padding carries no algorithm or exception text; only the
            // rethrown message includes e.toString().
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(35, 1060, keyMask | 0xffffd262));
            throw new BadPaddingException(decodeString(keyMask & 0x77, 138, keyMask & 0x7b) + e.toString());
        }
        catch(IllegalBlockSizeException e)
        {
            int mask = keyMask & 0x70;
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(mask, mask | 0x308, -15061));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new IllegalBlockSizeException(decodeString(27, 95, 32) + e.toString());
        }
        catch(IllegalStateException e)
        {
            int mask = keyMask & 0x70;
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(mask, mask | 0x308, -15061));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new IllegalStateException(decodeString(encodedChars2[0] + 1, 776, 32) + e.toString());
        }
    }

    public byte[] Symmetric_encrypt(Key key, byte iv[], String sAlg, byte data[])
        throws Exception
    {
        // Wraps the IV and fixes the provider to LordaraProvider.NAME.
        IvParameterSpec iv_spec = new IvParameterSpec(iv);
        return Symmetric_encrypt(key, iv_spec, sAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_encrypt(Key key, byte iv[], String sAlg, byte data[], String provider)
        throws Exception
    {
        IvParameterSpec iv_spec = new IvParameterSpec(iv);
        // Explicit-provider form of the overload above.
        return Symmetric_encrypt(key, iv_spec, sAlg, data, provider);
    }

    public byte[] Symmetric_encrypt(byte key[], IvParameterSpec iv, String sAlg, String kAlg, byte data[])
        throws Exception
    {
        return Symmetric_encrypt(key, iv, sAlg, kAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_encrypt(byte key[], IvParameterSpec iv, String sAlg, String kAlg, byte data[], String provider)
        throws Exception
    {
        // The key is built under kAlg, and the data is then encrypted under sAlg on the same
        // provider.
        Key skey = Symmetric_makeSessionKey(key, kAlg, provider);
        return Symmetric_encrypt(skey, iv, sAlg, data, provider);
    }

    public byte[] Symmetric_encrypt(byte key[], IvParameterSpec iv, String sAlg, byte data[])
        throws Exception
    {
        return Symmetric_encrypt(key, iv, sAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_encrypt(byte key[], IvParameterSpec iv, String sAlg, byte data[], String provider)
        throws Exception
    {
        // With no separate kAlg, the key algorithm comes from the part of sAlg before its first
        // separator.
        Key skey = Symmetric_makeSessionKey(key, sAlg, provider);
        return Symmetric_encrypt(skey, iv, sAlg, data, provider);
    }

    public byte[] Symmetric_encrypt(byte key[], byte iv[], String sAlg, String kAlg, byte data[])
        throws Exception
    {
        return Symmetric_encrypt(key, iv, sAlg, kAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_encrypt(byte key[], byte iv[], String sAlg, String kAlg, byte data[], String provider)
        throws Exception
    {
        // The key is made before the IV is wrapped, so a key-algorithm failure is reported before
        // anything about the IV.
        Key skey = Symmetric_makeSessionKey(key, kAlg, provider);
        IvParameterSpec iv_spec = new IvParameterSpec(iv);
        return Symmetric_encrypt(skey, iv_spec, sAlg, data, provider);
    }

    public byte[] Symmetric_encrypt(byte key[], byte iv[], String sAlg, byte data[])
        throws Exception
    {
        return Symmetric_encrypt(key, iv, sAlg, data, LordaraProvider.NAME);
    }

    public byte[] Symmetric_encrypt(byte key[], byte iv[], String sAlg, byte data[], String provider)
        throws Exception
    {
        IvParameterSpec iv_spec = new IvParameterSpec(iv);
        // Delegates to the IvParameterSpec overload, which derives the key algorithm from sAlg.
        return Symmetric_encrypt(key, iv_spec, sAlg, data, provider);
    }

    public SecretKey Symmetric_makeSessionKey(String sAlg)
        throws Exception
    {
        // Default-provider form of key generation.
        return Symmetric_makeSessionKey(sAlg, LordaraProvider.NAME);
    }

    /**
     * Generates a fresh key with the provider's KeyGenerator, using only the algorithm part of
     * sAlg. No init call is made, so the key size is whatever that generator uses without one.
     */
    public SecretKey Symmetric_makeSessionKey(String sAlg, String provider)
        throws Exception
    {
        try
        {
            // A null or empty sAlg makes getSymmetricKeyAlg return null. That case is turned into
            // NoSuchAlgorithmException here instead of reaching getInstance.
            String kAlg = getSymmetricKeyAlg(sAlg);
            if(kAlg == null)
            {
                INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(48, 1115, -15069) + sAlg + decodeString(0, 957, 0));
                throw new NoSuchAlgorithmException(decodeString(encodedChars2[2], 868, 42) + sAlg + decodeString(0, 957, 0));
            }
            KeyGenerator kgen = KeyGenerator.getInstance(kAlg, provider);
            Key key = kgen.generateKey();
            return (SecretKey)key;
        }
        catch(NoSuchAlgorithmException e)
        {
            // The NoSuchAlgorithmException thrown a few lines up is caught here as well. The
            // null-algorithm case is therefore logged twice and rethrown with this catch's
            // message.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x7a, encodedChars2[11], -13929) + sAlg + decodeString(0, 957, 0));
            throw new NoSuchAlgorithmException(decodeString(18, 453, 37) + sAlg);
        }
        catch(NoSuchProviderException e)
        {
            // Here the stack trace also goes to standard error, which the other provider-failure
            // catches do not do.
            e.printStackTrace();
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(31, 1217, encodedChars2[2] - 1) + provider + decodeString(0, 957, 0));
            throw new NoSuchProviderException(decodeString(keyMask & 0x73, 0, 37) + provider);
        }
    }

    public SecretKey Symmetric_makeSessionKey(KeySpec keyspec, String sAlg)
        throws Exception
    {
        // Default-provider form of the KeySpec overload.
        return Symmetric_makeSessionKey(keyspec, sAlg, LordaraProvider.NAME);
    }

    /**
     * Builds a key from an arbitrary KeySpec through the provider's SecretKeyFactory. No length
     * adjustment is made, so the spec must already fit the key algorithm. InvalidKeySpecException
     * from generateSecret is not caught and reaches the caller unchanged.
     */
    public SecretKey Symmetric_makeSessionKey(KeySpec keyspec, String sAlg, String provider)
        throws Exception
    {
        try
        {
            String kAlg = getSymmetricKeyAlg(sAlg);
            if(kAlg == null)
            {
                INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(48, 1115, -15069) + sAlg + decodeString(0, 957, 0));
                // As in the generator variant, this exception is caught by the
                // NoSuchAlgorithmException handler below and logged a second time.
                throw new NoSuchAlgorithmException(decodeString(encodedChars2[2], 868, 42) + sAlg + decodeString(0, 957, 0));
            }
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance(kAlg, provider);
            SecretKey key = keyFac.generateSecret(keyspec);
            return key;
        }
        catch(NoSuchProviderException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(31, 1217, encodedChars2[2] - 1) + provider + decodeString(0, 957, 0));
            throw new NoSuchProviderException(decodeString(keyMask & 0x73, 0, 37) + provider);
        }
        catch(NoSuchAlgorithmException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x7a, encodedChars2[11], -13929) + sAlg + decodeString(0, 957, 0));
            throw new NoSuchAlgorithmException(decodeString(18, 453, 37) + sAlg);
        }
    }

    public SecretKey Symmetric_makeSessionKey(byte keySpec[], String sAlg)
        throws Exception
    {
        // Default-provider form of the byte-array overload, which most raw-key paths in this class
        // end up calling.
        return Symmetric_makeSessionKey(keySpec, sAlg, LordaraProvider.NAME);
    }

    /**
     * Turns raw bytes into a SecretKey. The key algorithm is the text of sAlg before the first
     * separator. When that text contains the marker string also tested by getConvertAlg, the bytes
     * are cut to a fixed length chosen from the name, and the algorithm is renamed to the bare
     * marker.
     */
    public SecretKey Symmetric_makeSessionKey(byte keySpec[], String sAlg, String provider)
        throws Exception
    {
        // key starts as the caller's own array; only the marker branch replaces it with a fresh
        // copy.
        byte key[] = keySpec;
        // Declared outside the try so the NoSuchAlgorithmException catch can report the name,
        // including after it has been renamed.
        String kAlg = null;
        try
        {
            kAlg = getSymmetricKeyAlg(sAlg);
            if(kAlg == null)
            {
                INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(48, 1115, -15069) + sAlg + decodeString(0, 957, 0));
                throw new NoSuchAlgorithmException(decodeString(encodedChars2[2], 868, 42) + sAlg + decodeString(0, 957, 0));
            }
            // Truncate the key material to the size the algorithm variant needs
            if(kAlg.indexOf(decodeString(3, 1063, keyMask & 0x7a)) != -1)
            {
                // The three name checks run in order and the first match sets the length to 16, 24
                // or 32 bytes; when none matches, the length is 16. For example, 40 bytes under a
                // name matching the second check keep bytes 0 to 23 and drop the last 16.
                int keyLen = keySpec.length;
                if(kAlg.indexOf(decodeString(2, 753, keyMask & 0x2a)) != -1)
                {
                    // Input that is too short is refused, never padded. The
                    // InvalidKeySpecException is caught at the end of the method and rewrapped
                    // with a second prefix.
                    if(keyLen < 16)
                    {
                        INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(65, 1186, 32));
                        throw new InvalidKeySpecException(decodeString(64, 64, 32));
                    }
                    key = new byte[16];
                    System.arraycopy(keySpec, 0, key, 0, 16);
                }
                else if(kAlg.indexOf(decodeString(2, 1121, keyMask & 0x2a)) != -1)
                {
                    // Same rule for the 24-byte variant: fewer than 24 bytes is an error, and more
                    // are cut.
                    if(keyLen < 24)
                    {
                        INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(65, 622, 32));
                        throw new InvalidKeySpecException(decodeString(64, 435, 32));
                    }
                    key = new byte[24];
                    System.arraycopy(keySpec, 0, key, 0, 24);
                }
                else if(kAlg.indexOf(decodeString(2, 455, keyMask & 0x2b)) != -1)
                {
                    // Same rule for the 32-byte variant.
                    if(keyLen < 32)
                    {
                        // The log text for this case gets its offset from a table entry rather
                        // than a literal, but it is built by the same decodeString mechanism.
                        int offset = -encodedChars2[509];
                        INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(65, offset, offset & 0x78));
                        throw new InvalidKeySpecException(decodeString(64, 693, 32));
                    }
                    key = new byte[32];
                    System.arraycopy(keySpec, 0, key, 0, 32);
                }
                else
                {
                    // The fallback takes the 16-byte rule, so a marker name with no recognised
                    // size still yields a 16-byte key.
                    if(keyLen < 16)
                    {
                        INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(65, 1186, 32));
                        throw new InvalidKeySpecException(decodeString(64, 64, 32));
                    }
                    key = new byte[16];
                    System.arraycopy(keySpec, 0, key, 0, 16);
                }
                // From here on, the factory and SecretKeySpec see only the bare marker, so any
                // size or mode text in kAlg is left out of the key's algorithm name.
                kAlg = decodeString(3, 1063, keyMask & 0x7a);
            }
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance(kAlg, provider);
            // The factory turns the raw spec into a provider key object; a length the provider
            // rejects surfaces as InvalidKeySpecException and is rewrapped below.
            SecretKey skey = keyFac.generateSecret(new SecretKeySpec(key, kAlg));
            return skey;
        }
        catch(NoSuchAlgorithmException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x7a, encodedChars2[11], -13929) + sAlg + decodeString(0, 957, 0));
            // Reports kAlg, which may already be the renamed value, or null when the failure came
            // from the null check above.
            throw new NoSuchAlgorithmException(decodeString(26, 225, 37) + kAlg);
        }
        catch(NoSuchProviderException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(31, 1217, encodedChars2[2] - 1) + provider + decodeString(0, 957, 0));
            // The log names the provider. The rethrown message uses a table-derived offset, but
            // the same provider text is appended.
            throw new NoSuchProviderException(decodeString(keyMask & 0x7b, encodedChars2[28] - 1, 37) + provider);
        }
        catch(InvalidKeySpecException e)
        {
            // A bad key spec gets no log entry; only a prefix is added in front of the original
            // exception's text.
            throw new InvalidKeySpecException(decodeString(keyMask & 0x7b, 751, 32) + e.toString());
        }
    }

    public byte[] bufferEncrypt(Key key, IvParameterSpec iv, int size, String sAlg, byte data[])
        throws Exception
    {
        // Default-provider form of chunked encryption with an explicit chunk size.
        return bufferEncrypt(key, iv, size, sAlg, data, LordaraProvider.NAME);
    }

    /**
     * Encrypts data in update calls of size bytes each, writing into one output array, then
     * finishes with doFinal on whatever remains.
     */
    public byte[] bufferEncrypt(Key key, IvParameterSpec iv, int size, String sAlg, byte data[], String provider)
        throws Exception
    {
        try
        {
            String convertAlg = getConvertAlg(sAlg);
            Cipher cipher = Cipher.getInstance(convertAlg, provider);
            if(requiresIv(sAlg))
                cipher.init(1, key, iv);
            else
                cipher.init(1, key);
            // The array is sized once for the whole input, so every update and the final call can
            // write into it at outLen without resizing.
            byte buf[] = new byte[cipher.getOutputSize(data.length)];
            int inLen = 0;
            int outLen = 0;
            // When size is at least data.length, the loop is skipped and doFinal handles
            // everything. For 2500 bytes and size 1024, updates at 0 and 1024 bring inLen to 2048;
            // the test 2048 < 1476 then fails, and doFinal takes the last 452 bytes.
            if(size < data.length)
            {
                do
                {
                    try
                    {
                        // update returns how many bytes it wrote, and adding that to outLen makes
                        // the next call append right after them.
                        outLen += cipher.update(data, inLen, size, buf, outLen);
                        inLen += size;
                    }
                    catch(Exception e)
                    {
                        throw new Exception(e.toString());
                    }
                } while(inLen < data.length - size);
            }
            // The count returned by doFinal is not kept; buf is returned at its full getOutputSize
            // length.
            cipher.doFinal(data, inLen, data.length - inLen, buf, outLen);
            return buf;
        }
        catch(Exception e)
        {
            // Every failure, including the checked cipher exceptions, is rethrown as a plain
            // Exception holding only the original's toString text, so callers cannot catch by
            // specific type.
            throw new Exception(e.toString());
        }
    }

    public byte[] bufferEncrypt(Key key, IvParameterSpec iv, String sAlg, byte data[])
        throws Exception
    {
        // Uses the bufferSize field, 1024, as the chunk length.
        return bufferEncrypt(key, iv, bufferSize, sAlg, data, LordaraProvider.NAME);
    }

    public byte[] bufferEncrypt(Key key, byte init_vector[], int size, String sAlg, byte data[], String provider)
        throws Exception
    {
        IvParameterSpec iv = new IvParameterSpec(init_vector);
        // Wraps the raw IV; size and provider pass through unchanged.
        return bufferEncrypt(key, iv, size, sAlg, data, provider);
    }

    public byte[] bufferEncrypt(Key key, byte init_vector[], String sAlg, byte data[])
        throws Exception
    {
        IvParameterSpec iv = new IvParameterSpec(init_vector);
        // No provider argument; the four-argument form fills in LordaraProvider.NAME and the field
        // chunk size.
        return bufferEncrypt(key, iv, sAlg, data);
    }

    public byte[] bufferEncrypt(byte key[], IvParameterSpec iv, int size, String sAlg, String kAlg, byte data[])
        throws Exception
    {
        // Default-provider form of the raw-key chunked path.
        return bufferEncrypt(key, iv, size, sAlg, kAlg, data, LordaraProvider.NAME);
    }

    public byte[] bufferEncrypt(byte key[], IvParameterSpec iv, int size, String sAlg, String kAlg, byte data[], String provider)
        throws Exception
    {
        // The key is built under kAlg on the given provider before chunked encryption begins.
        Key skey = Symmetric_makeSessionKey(key, kAlg, provider);
        return bufferEncrypt(skey, iv, size, sAlg, data, provider);
    }

    public byte[] bufferEncrypt(byte key[], IvParameterSpec iv, String sAlg, String kAlg, byte data[])
        throws Exception
    {
        return bufferEncrypt(key, iv, sAlg, kAlg, data, LordaraProvider.NAME);
    }

    public byte[] bufferEncrypt(byte key[], IvParameterSpec iv, String sAlg, String kAlg, byte data[], String provider)
        throws Exception
    {
        // Fills in the bufferSize field as the chunk length.
        return bufferEncrypt(key, iv, bufferSize, sAlg, kAlg, data, provider);
    }

    public byte[] bufferEncrypt(byte key[], byte init_vector[], String sAlg, String kAlg, byte data[])
        throws Exception
    {
        // Wraps the IV and goes through the five-argument raw-key overload, which fills in the
        // default provider.
        IvParameterSpec iv = new IvParameterSpec(init_vector);
        return bufferEncrypt(key, iv, sAlg, kAlg, data);
    }

    /**
     * Builds a decrypting input stream whose key comes from PKCS5Manager.createDerivedKey1 over
     * salt, password, hash name and iteration count.
     */
    public InputStream createPKBDF1CipherStream(byte salt[], String password, String hashAlg, int count, int keySize, String cipherAlg, InputStream is)
        throws INICoreException
    {
        try
        {
            PKCS5Manager manager = new PKCS5Manager();
            // The derived bytes are used as the key directly, without the length adjustment that
            // Symmetric_makeSessionKey applies.
            byte baseKey[] = manager.createDerivedKey1(salt, password, hashAlg, count);
            String kAlg = getSymmetricKeyAlg(cipherAlg);
            // cipherAlg is used as given, without getConvertAlg. Both this lookup and the factory
            // lookup omit a provider name, unlike most methods in this class.
            Cipher cipher = Cipher.getInstance(cipherAlg);
            SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance(kAlg);
            SecretKey sKey = sKeyFactory.generateSecret(new SecretKeySpec(baseKey, kAlg));
            // The salt doubles as the IV, so its length has to suit the cipher's IV. Mode 2 is
            // then passed, the same value the decrypt paths use.
            IvParameterSpec iv = new IvParameterSpec(salt);
            cipher.init(2, sKey, iv);
            // The cipher is fully initialised before being handed to the stream, so the caller
            // only has to read from the returned InputStream.
            CipherInputStream iscs = new CipherInputStream(is, cipher);
            return iscs;
        }
        catch(Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            // Any failure, key derivation included, is logged with its stack trace and rethrown as
            // INICoreException carrying only the text.
            throw new INICoreException(decodeString(49, 1006, 56) + e.toString());
        }
    }

    public InputStream createPKBDF2CipherStream(byte salt[], String password, String hashAlg, int count, int keySize, String cipherAlg, InputStream is)
        throws INICoreException
    {
        try
        {
            PKCS5Manager manager = new PKCS5Manager();
            // Unlike the first variant, the derived key length comes from getSymKeySize: 16, 24 or
            // 32 bytes for marker names, and 16 otherwise.
            byte key[] = manager.createDerivedKey2(salt, password, hashAlg, count, getSymKeySize(cipherAlg));
            String convertAlg = getConvertAlg(cipherAlg);
            Cipher cipher = Cipher.getInstance(convertAlg);
            // Symmetric_makeSessionKey sizes and names the key the way the raw-key encrypt paths
            // do, on the default provider, while the cipher lookup itself names no provider. The
            // salt is again the IV.
            cipher.init(2, Symmetric_makeSessionKey(key, cipherAlg), new IvParameterSpec(salt));
            // Wrapped in CoreCipherInputStream, where the first variant used CipherInputStream.
            CoreCipherInputStream iscs = new CoreCipherInputStream(is, cipher);
            return iscs;
        }
        catch(Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(decodeString(49, 1006, 56) + e.toString());
        }
    }

    public byte[] doAsymmetric(int mode, Key key, String alg1, String alg2, byte data[])
        throws Exception
    {
        // Default-provider form of the asymmetric core.
        return doAsymmetric(mode, key, alg1, alg2, data, LordaraProvider.NAME);
    }

    /**
     * Single core for all asymmetric calls. alg1 is the full transformation and goes straight to
     * the provider without getConvertAlg. alg2, when not null, is the digest name for an
     * RSAOAEPParameterSpec whose second argument is null.
     */
    public byte[] doAsymmetric(int mode, Key key, String alg1, String alg2, byte data[], String provider)
        throws Exception
    {
        try
        {
            Cipher cipher = Cipher.getInstance(alg1, provider);
            if(alg2 == null)
                cipher.init(mode, key);
            else
                cipher.init(mode, key, new RSAOAEPParameterSpec(alg2, null));
            // The whole input goes through one doFinal with no chunking, so it must fit what a
            // single operation with this key and padding accepts.
            byte outdata[] = cipher.doFinal(data);
            return outdata;
        }
        catch(NoSuchAlgorithmException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x7a, encodedChars2[11], -13929) + alg1 + decodeString(0, 957, 0));
            throw new NoSuchAlgorithmException(decodeString(keyMask & 0x70, 711, 37) + alg1);
        }
        catch(NoSuchPaddingException e)
        {
            // As in the symmetric core, the text after the last separator of alg1 is logged as the
            // padding name.
            int beginIndex = alg1.lastIndexOf(decodeString(0, 796, encodedChars2[1] + 1));
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedChars2[0], 117, -13929) + alg1.substring(beginIndex + 1) + decodeString(0, 957, 0));
            throw new NoSuchPaddingException(decodeString(keyMask & 0x7a, 557, 37) + e.toString());
        }
        catch(NoSuchProviderException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(31, 1217, encodedChars2[2] - 1) + provider + decodeString(0, 957, 0));
            throw new NoSuchProviderException(decodeString(15, 726, 37) + provider);
        }
        catch(InvalidKeyException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(19, 1025, -14481) + decodeString(0, 957, 0));
            throw new InvalidKeyException(decodeString(keyMask & 0x77, 1238, 32) + e.toString());
        }
        catch(BadPaddingException e)
        {
            // This log line takes its length and offset partly from keyMask and the table, unlike
            // the symmetric core's matching catch.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x2e, encodedChars2[18], keyMask | 0xffffd262));
            throw new BadPaddingException(decodeString(keyMask & 0x77, 138, keyMask & 0x7b) + e.toString());
        }
        catch(IllegalBlockSizeException e)
        {
            // The block-size and state failures share one log text and both add a stack trace
            // before rethrowing.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(18, 315, -15061));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new IllegalBlockSizeException(decodeString(27, 95, 32) + e.toString());
        }
        catch(IllegalStateException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(18, 315, -15061));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new IllegalStateException(decodeString(encodedChars2[0] + 1, 776, 32) + e.toString());
        }
    }

    public byte[] doAsymmetric(int mode, Key key, String sAlg, byte data[])
        throws Exception
    {
        // Shortcut in which sAlg plays the role of alg1 and the digest is null, so no OAEP
        // parameters are passed.
        return doAsymmetric(mode, key, sAlg, null, data, LordaraProvider.NAME);
    }

    public byte[] doFileEncrypt(Key key, IvParameterSpec iv, String sAlg, InputStream inFileStream)
        throws Exception
    {
        // Default-provider form of stream-to-array encryption with a ready key.
        return doFileEncrypt(key, iv, sAlg, inFileStream, LordaraProvider.NAME);
    }

    /**
     * Reads the whole stream in bufferSize pieces, feeds each piece to update and collects the
     * output in memory. End of stream triggers doFinal, and the collected bytes are returned. The
     * stream is not closed here.
     */
    public byte[] doFileEncrypt(Key key, IvParameterSpec iv, String sAlg, InputStream inFileStream, String provider)
        throws Exception
    {
        boolean iv_flag = requiresIv(sAlg);
        String convertAlg = getConvertAlg(sAlg);
        byte indata[] = new byte[bufferSize];
        Cipher cipher = Cipher.getInstance(convertAlg, provider);
        // As in the other cores, requiresIv decides whether iv reaches init.
        if(iv_flag)
            cipher.init(1, key, iv);
        else
            cipher.init(1, key);
        // The output grows in a ByteArrayOutputStream, so memory use follows the size of the whole
        // result.
        java.io.ByteArrayOutputStream encrypted = new java.io.ByteArrayOutputStream();
        do
        {
            // read may return fewer bytes than the buffer holds, and only readResult bytes are
            // passed to update.
            int readResult = inFileStream.read(indata);
            if(readResult != -1)
            {
                byte tmparr[] = new byte[readResult];
                System.arraycopy(indata, 0, tmparr, 0, tmparr.length);
                byte part[] = cipher.update(indata, 0, readResult);
                // update may hold back a partial block and return null, so only non-null output is
                // written.
                if(part != null)
                    encrypted.write(part);
            } else
            {
                // doFinal flushes the held-back block and any padding; this is the only way the
                // loop ends without an exception.
                byte outdata[] = cipher.doFinal();
                encrypted.write(outdata);
                return encrypted.toByteArray();
            }
        } while(true);
    }

    public byte[] doFileEncrypt(Key key, byte init_vector[], String sAlg, InputStream inFileStream)
        throws Exception
    {
        // Default-provider form with a raw IV.
        return doFileEncrypt(key, init_vector, sAlg, inFileStream, LordaraProvider.NAME);
    }

    public byte[] doFileEncrypt(Key key, byte init_vector[], String sAlg, InputStream inFileStream, String provider)
        throws Exception
    {
        // Wraps the raw IV for the IvParameterSpec form.
        IvParameterSpec iv = new IvParameterSpec(init_vector);
        return doFileEncrypt(key, iv, sAlg, inFileStream, provider);
    }

    public byte[] doFileEncrypt(byte key[], IvParameterSpec iv, String sAlg, InputStream inFileStream)
        throws Exception
    {
        // Default-provider form of the raw-key stream encryption.
        return doFileEncrypt(key, iv, sAlg, inFileStream, LordaraProvider.NAME);
    }

    /**
     * Resolves the key algorithm itself. An empty sAlg fails here with NoSuchAlgorithmException
     * before any key or cipher is created.
     */
    public byte[] doFileEncrypt(byte key[], IvParameterSpec iv, String sAlg, InputStream inFileStream, String provider)
        throws Exception
    {
        String kAlg = getSymmetricKeyAlg(sAlg);
        if(kAlg == null)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(48, 1115, -15069) + sAlg + decodeString(0, 957, 0));
            throw new NoSuchAlgorithmException(decodeString(encodedChars2[2], 527, 42) + sAlg + decodeString(0, 957, 0));
        } else
        {
            // Passing kAlg instead of sAlg gives Symmetric_makeSessionKey the same name either
            // way, because it strips everything from the first separator onward itself.
            Key skey = Symmetric_makeSessionKey(key, kAlg, provider);
            return doFileEncrypt(skey, iv, sAlg, inFileStream, provider);
        }
    }

    public byte[] doFileEncrypt(byte key[], IvParameterSpec iv, String sAlg, String kAlg, InputStream inFileStream, String provider)
        throws Exception
    {
        // The converted name is passed on. The Key overload runs getConvertAlg on it again and
        // gives requiresIv the converted string, not the caller's original.
        String convertAlg = getConvertAlg(sAlg);
        Key skey = Symmetric_makeSessionKey(key, kAlg, provider);
        return doFileEncrypt(skey, iv, convertAlg, inFileStream, provider);
    }

    public byte[] doFileEncrypt(byte key[], byte init_vector[], String sAlg, InputStream inFileStream)
        throws Exception
    {
        // Default-provider form with raw key and raw IV.
        return doFileEncrypt(key, init_vector, sAlg, inFileStream, LordaraProvider.NAME);
    }

    /**
     * getConvertAlg runs before the null check, so a null sAlg throws NullPointerException there,
     * while an empty sAlg still reaches the check below.
     */
    public byte[] doFileEncrypt(byte key[], byte init_vector[], String sAlg, InputStream inFileStream, String provider)
        throws Exception
    {
        String kAlg = getSymmetricKeyAlg(sAlg);
        String convertAlg = getConvertAlg(sAlg);
        if(kAlg == null)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(48, 1115, -15069) + sAlg + decodeString(0, 957, 0));
            throw new NoSuchAlgorithmException(decodeString(encodedChars2[2], 527, 42) + sAlg + decodeString(0, 957, 0));
        } else
        {
            Key skey = Symmetric_makeSessionKey(key, kAlg, provider);
            // Hands on the raw IV and the converted name, so requiresIv again sees the converted
            // string.
            return doFileEncrypt(skey, init_vector, convertAlg, inFileStream, provider);
        }
    }

    public byte[] doFileEncrypt(byte key[], byte init_vector[], String sAlg, String kAlg, InputStream inFileStream)
        throws Exception
    {
        // Default-provider form with an explicit key algorithm.
        return doFileEncrypt(key, init_vector, sAlg, kAlg, inFileStream, LordaraProvider.NAME);
    }

    public byte[] doFileEncrypt(byte key[], byte init_vector[], String sAlg, String kAlg, InputStream inFileStream, String provider)
        throws Exception
    {
        // Wraps the IV for the overload that builds the key under kAlg.
        IvParameterSpec iv = new IvParameterSpec(init_vector);
        return doFileEncrypt(key, iv, sAlg, kAlg, inFileStream, provider);
    }

    /**
     * Decrypts using the defaultKeySalt field as key and defaultIv as IV. The raw-key path cuts
     * the key to the size that the algorithm name implies.
     */
    public byte[] doPassword_decrypt(byte data[], String sAlg)
        throws INICoreException
    {
        try
        {
            return doPassword_decrypt(data, getConvertAlg(sAlg), defaultKeySalt, defaultIv);
        }
        catch(Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(decodeString(49, 1006, 56) + e.toString());
        }
    }

    /**
     * Caller-supplied key with the default IV.
     */
    public byte[] doPassword_decrypt(byte data[], String sAlg, byte key[])
        throws INICoreException
    {
        try
        {
            return doPassword_decrypt(data, getConvertAlg(sAlg), key, defaultIv);
        }
        catch(Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(decodeString(49, 1006, 56) + e.toString());
        }
    }

    /**
     * data is taken as raw ciphertext. Nothing here Base64-decodes it or removes the time prefix
     * that doPassword_encrypt adds, so callers undo those steps themselves.
     */
    public byte[] doPassword_decrypt(byte data[], String sAlg, byte key[], byte iv[])
        throws INICoreException
    {
        try
        {
            // Runs on the default provider. Each nested layer logs and wraps its own failures, so
            // a caller can receive INICoreException around a message already prefixed by an inner
            // method.
            return Symmetric_decrypt(key, iv, getConvertAlg(sAlg), data);
        }
        catch(Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(decodeString(49, 1006, 56) + e.toString());
        }
    }

    /**
     * Encrypts with the defaultKeySalt and defaultIv fields as key and IV.
     */
    public byte[] doPassword_encrypt(String password, String sAlg)
        throws INICoreException
    {
        try
        {
            return doPassword_encrypt(password, getConvertAlg(sAlg), defaultKeySalt, defaultIv);
        }
        catch(Exception e)
        {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(decodeString(49, 1287, 56) + e.toString());
        }
    }

    public byte[] doPassword_encrypt(String password, String sAlg, byte key[], byte iv[])
        throws INICoreException
    {
        try
        {
            String convertAlg = getConvertAlg(sAlg);
            // The plaintext starts with the current time in milliseconds plus a string from
            // decodeString, so the same password encrypted in different milliseconds gives
            // different ciphertext.
            String time = System.currentTimeMillis() + decodeString(encodedChars2[1] + 1, encodedChars2[91], keyMask & 0x2a);
            String source = time + password;
            // getBytes() uses the platform's default charset, so the same password may encode
            // differently on hosts with different defaults.
            byte data[] = source.getBytes();
            short keyAlgOffset = encodedChars2[746];
            // The key is built under an algorithm name taken from the table rather than from sAlg,
            // so the key's algorithm does not follow the cipher chosen.
            byte res[] = Symmetric_encrypt(Symmetric_makeSessionKey(key, decodeString(3, keyAlgOffset, keyAlgOffset & 0xeb)), iv, convertAlg, data);
            // Returns the Base64 form as bytes, which doPassword_decrypt does not reverse.
            return Base64Util.encode(res);
        }
        catch(Exception e)
        {
            // This catch writes its own log line before the stack trace and the INICoreException.
            int mask = keyMask & 0x77;
            short msgOffset = encodedChars2[567];
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(mask, msgOffset, msgOffset | 0xffffd205));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(decodeString(49, 1287, 56) + e.toString());
        }
    }

    public byte[] doSymmetric(int mode, Key key, IvParameterSpec iv, String sAlg, byte data[])
        throws Exception
    {
        // Default-provider form of the mode-driven symmetric core.
        return doSymmetric(mode, key, iv, sAlg, data, LordaraProvider.NAME);
    }

    /**
     * Shared core for the decrypt paths and for callers that choose the mode themselves. It
     * matches the core encrypt method except that mode is passed through to init.
     */
    public byte[] doSymmetric(int mode, Key key, IvParameterSpec iv, String sAlg, byte data[], String provider)
        throws Exception
    {
        try
        {
            String convertAlg = getConvertAlg(sAlg);
            Cipher cipher = Cipher.getInstance(convertAlg, provider);
            // The IV decision again uses the unconverted sAlg.
            if(requiresIv(sAlg))
                cipher.init(mode, key, iv);
            else
                cipher.init(mode, key);
            byte outputbuf[] = cipher.doFinal(data);
            return outputbuf;
        }
        catch(NoSuchAlgorithmException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x7a, encodedChars2[11], -13929) + sAlg + decodeString(0, 957, 0));
            throw new NoSuchAlgorithmException(decodeString(keyMask & 0x70, 711, 37) + sAlg);
        }
        catch(NoSuchPaddingException e)
        {
            int beginIndex = sAlg.lastIndexOf(decodeString(0, 796, encodedChars2[1] + 1));
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedChars2[0], 117, -13929) + sAlg.substring(beginIndex + 1) + decodeString(0, 957, 0));
            throw new NoSuchPaddingException(decodeString(keyMask & 0x7a, 557, 37) + e.toString());
        }
        catch(NoSuchProviderException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(31, 1217, encodedChars2[2] - 1) + provider + decodeString(0, 957, 0));
            throw new NoSuchProviderException(decodeString(15, 726, 37) + provider);
        }
        catch(InvalidKeyException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(19, 1025, -14481) + decodeString(0, 957, 0));
            throw new InvalidKeyException(decodeString(keyMask & 0x77, 1238, 32) + e.toString());
        }
        catch(InvalidAlgorithmParameterException e)
        {
            // Unlike the other invalid-parameter catch, this one has a literal offset, and it adds
            // a stack trace before rethrowing.
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x7a, 342, -14481) + sAlg + decodeString(0, 957, 0));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new InvalidAlgorithmParameterException(decodeString(36, 174, 32) + e.toString());
        }
        catch(BadPaddingException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x7f, encodedChars2[19], keyMask | 0xffffd262));
            throw new BadPaddingException(decodeString(keyMask & 0x77, 138, keyMask & 0x7b) + e.toString());
        }
        catch(IllegalBlockSizeException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(18, 315, -15061));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new IllegalBlockSizeException(decodeString(27, 95, 32) + e.toString());
        }
        catch(IllegalStateException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(18, 315, -15061));
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new IllegalStateException(decodeString(encodedChars2[0] + 1, 776, 32) + e.toString());
        }
    }

    public byte[] doSymmetric(int mode, Key key, byte init_vector[], String sAlg, byte data[])
        throws Exception
    {
        // Default-provider form with a raw IV.
        return doSymmetric(mode, key, init_vector, sAlg, data, LordaraProvider.NAME);
    }

    public byte[] doSymmetric(int mode, Key key, byte init_vector[], String sAlg, byte data[], String provider)
        throws Exception
    {
        // Wraps the raw IV; no length check is made here.
        IvParameterSpec iv = new IvParameterSpec(init_vector);
        return doSymmetric(mode, key, iv, sAlg, data, provider);
    }

    /**
     * When sAlg contains the marker string anywhere, everything before its first separator is
     * replaced by that marker and the rest is kept; otherwise sAlg comes back unchanged. A name of
     * the form K, separator, M, separator, P, where K contains the marker, becomes marker,
     * separator, M, separator, P.
     */
    public String getConvertAlg(String sAlg)
    {
        if(sAlg.indexOf(decodeString(3, 1063, keyMask & 0x7a)) != -1)
        {
            int beginIndex = sAlg.indexOf(decodeString(0, 796, encodedChars2[1] + 1));
            // With no separator, beginIndex moves to the end, so the kept substring is empty and
            // the result is the bare marker.
            if(beginIndex == -1)
                beginIndex = sAlg.length();
            sAlg = decodeString(3, 1063, keyMask & 0x7a) + sAlg.substring(beginIndex, sAlg.length());
        }
        return sAlg;
    }

    /**
     * Initialises a throwaway cipher only to ask how many bytes inputSize would produce. The IV
     * array is wrapped even when requiresIv leads to the two-argument init.
     */
    public int getOutputSize(String sAlg, String provider, javax.crypto.SecretKey key, byte iv[], int inputSize)
        throws Exception
    {
        try
        {
            String convertAlg = getConvertAlg(sAlg);
            Cipher cipher = Cipher.getInstance(convertAlg, provider);
            IvParameterSpec iv_spec = new IvParameterSpec(iv);
            if(requiresIv(sAlg))
                cipher.init(1, key, iv_spec);
            else
                cipher.init(1, key);
            return cipher.getOutputSize(inputSize);
        }
        catch(NoSuchPaddingException e)
        {
            int beginIndex = sAlg.lastIndexOf(decodeString(0, 796, encodedChars2[1] + 1));
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedChars2[0], 117, -13929) + sAlg.substring(beginIndex + 1) + decodeString(0, 957, 0));
            throw new NoSuchPaddingException(decodeString(keyMask & 0x7a, 557, 37) + e.toString());
        }
        catch(NoSuchAlgorithmException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(keyMask & 0x7a, encodedChars2[11], -13929) + sAlg + decodeString(0, 957, 0));
            // Unlike the other algorithm catches, this rethrow appends the original exception's
            // text rather than the algorithm name.
            throw new NoSuchAlgorithmException(decodeString(26, 225, 37) + e.toString());
        }
        catch(NoSuchProviderException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(31, 1217, encodedChars2[2] - 1) + provider + decodeString(0, 957, 0));
            throw new NoSuchProviderException(decodeString(keyMask & 0x7b, encodedChars2[28] - 1, 37) + e.toString());
        }
        catch(InvalidKeyException e)
        {
            INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(19, 1025, -14481) + decodeString(0, 957, 0));
            throw new InvalidKeyException(decodeString(keyMask & 0x77, 1238, 32) + e.toString());
        }
        catch(IllegalStateException e)
        {
            // A state failure is logged only as a stack trace, with no separate message.
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new IllegalStateException(decodeString(encodedChars2[0] + 1, 776, 32) + e.toString());
        }
    }

    public int getOutputSize(String sAlg, javax.crypto.SecretKey key, byte iv[], int inputSize)
        throws Exception
    {
        // Default-provider form of the size query.
        return getOutputSize(sAlg, LordaraProvider.NAME, key, iv, inputSize);
    }

    /**
     * Follows the same length rules as Symmetric_makeSessionKey, so keys derived with this size
     * are kept whole. The result is 16 when the marker is missing or no variant matches; otherwise
     * the first matching check gives 16, 24 or 32.
     */
    public int getSymKeySize(String sAlg)
    {
        int keysize = 16;
        if(sAlg.indexOf(decodeString(3, 1063, keyMask & 0x7a)) < 0)
            return keysize;
        if(sAlg.indexOf(decodeString(2, 753, keyMask & 0x2a)) >= 0)
            keysize = 16;
        else
        if(sAlg.indexOf(decodeString(2, 1121, keyMask & 0x2a)) >= 0)
            keysize = 24;
        else
        if(sAlg.indexOf(decodeString(2, 455, keyMask & 0x2b)) >= 0)
            keysize = 32;
        return keysize;
    }

    /**
     * Returns the text before the first separator, or the whole name when there is none. Null or
     * empty input gives null, which the callers turn into NoSuchAlgorithmException.
     */
    public String getSymmetricKeyAlg(String sAlg)
    {
        if(sAlg == null || sAlg.equals(""))
            return null;
        if(sAlg.indexOf(decodeString(0, 796, encodedChars2[1] + 1)) >= 0)
        {
            int beginIndex = sAlg.indexOf(decodeString(0, 796, encodedChars2[1] + 1));
            if(beginIndex == -1)
                beginIndex = sAlg.length();
            return sAlg.substring(0, beginIndex);
        } else
        {
            return sAlg;
        }
    }

    /**
     * Copies in to out through the cipher in bufferSize pieces without holding the whole result in
     * memory; the bufferSize parameter shadows the field. The lookup names no provider, and
     * neither stream is flushed or closed here.
     */
    public void streamSymmetricCrypt(int mode, int bufferSize, String algorithm, Key key, byte iv[], InputStream in, OutputStream out)
        throws Exception
    {
        Cipher cipher = Cipher.getInstance(getConvertAlg(algorithm));
        if(requiresIv(algorithm))
            cipher.init(mode, key, new IvParameterSpec(iv));
        else
            cipher.init(mode, key);
        byte indata[] = new byte[bufferSize];
        // Sized by getOutputSize for one full buffer, so each update's output fits, and the array
        // is reused on every pass.
        byte outdata[] = new byte[cipher.getOutputSize(bufferSize)];
        do
        {
            int readResult = in.read(indata);
            if(readResult != -1)
            {
                // outdata is overwritten from index 0 each time, so its bytes must be written out
                // before the next update.
                int outLen = cipher.update(indata, 0, readResult, outdata, 0);
                out.write(outdata, 0, outLen);
            } else
            {
                // doFinal's array holds the last held-back block and any padding; writing it ends
                // the copy.
                out.write(cipher.doFinal());
                return;
            }
        } while(true);
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(int lastIndex, int offset, int seed) {
        // Builds lastIndex+1 chars. The first has code seed+41; each later one is the previous
        // code minus table[pos] plus 284, with pos starting at 1291-offset and moving up by one.
        // For lastIndex 2, the chars are seed+41, then that minus table[1291-offset] plus 284,
        // then that minus table[1292-offset] plus 284.
        int value = seed + 41;
        short[] table = encodedChars2;
        int length = lastIndex + 1;
        // offset must keep pos and the next lastIndex-1 positions inside encodedChars2; otherwise
        // the loop throws ArrayIndexOutOfBoundsException.
        int pos = 1291 - offset;
        char[] chars = new char[length];
        int last = length - 1;
        int index = 0;
        if (table == null) {
            index = 0;
            value = pos++ - last + 284;
        }
        while (true) {
            // The cast keeps only the low 16 bits of value, so a running value outside the char
            // range still wraps into a char.
            chars[index] = (char) value;
            if (index == last) {
                return new String(chars);
            }
            // The table is read only after the first char is stored, so a one-char result depends
            // on seed alone.
            short delta = table[pos];
            index++;
            pos++;
            value = value - delta + 284;
        }
    }

    /**
     * Looks for the mode between the first and second separator. It returns true only when that
     * mode equals, ignoring case, one of the names decoded below.
     */
    private static boolean requiresIv(String sAlg)
    {
        boolean requiresIv = false;
        String mode = null;
        String mode_hint = decodeString(0, 796, encodedChars2[1] + 1);
        int hint_index = sAlg.indexOf(mode_hint);
        // The test is > 0 rather than >= 0, so a separator at index 0 counts as no mode, and
        // requiresIv returns false.
        if(hint_index > 0)
        {
            mode_hint = decodeString(0, 796, encodedChars2[1] + 1);
            // Searching from hint_index+1 finds the second separator. If there is none, the mode
            // runs to the end of the string, so a two-part name also yields a mode.
            int next_hint = sAlg.indexOf(mode_hint, hint_index + 1);
            if(next_hint > 0)
                mode = sAlg.substring(hint_index + 1, next_hint);
            else
                mode = sAlg.substring(hint_index + 1);
        }
        // Each branch only sets the flag, so any match gives true whatever the order. Several of
        // the compared names are built from keyMask & 6, so changing keyMask changes what is
        // matched.
        if(mode != null)
            if(mode.equalsIgnoreCase(decodeString(2, 624, 26)) || mode.equalsIgnoreCase(decodeString(2, 695, 26)))
                requiresIv = true;
            else
            if(mode.equalsIgnoreCase(decodeString(keyMask & 6, (keyMask & 6) | 0x40, 26)))
                requiresIv = true;
            else
            if(mode.equalsIgnoreCase(decodeString(keyMask & 6, (keyMask & 6) | 0x45b, ((keyMask & 6) | 0x45b) & 0x3a)))
                requiresIv = true;
            else
            if(mode.equalsIgnoreCase(decodeString(keyMask & 6, (keyMask & 6) | 0xe1, 26)) || mode.equalsIgnoreCase(decodeString(encodedChars2[1], 371, 26)) || mode.equalsIgnoreCase(decodeString(2, 533, 38)) || mode.equalsIgnoreCase(decodeString(keyMask & 6, 531, 38)) || mode.equalsIgnoreCase(decodeString(keyMask & 6, 1067, 38)))
                requiresIv = true;
            else
            if(mode.equalsIgnoreCase(decodeString(keyMask & 6, (keyMask & 6) | 0x318, 38)))
                requiresIv = true;
            else
            if(mode.equalsIgnoreCase(decodeString(encodedChars2[1], encodedChars2[1] | 0x270, 38)))
                requiresIv = true;
        return requiresIv;
    }

    /**
     * Default chunk length for doFileEncrypt and for the bufferEncrypt overloads that take no
     * size.
     */
    private int bufferSize = 1024;
    /**
     * 16-byte IV used by the doPassword_ methods that take no iv argument.
     */
    private byte defaultIv[] = {
        0, -120, -32, 9, 95, 2, -16, 48, -4, 32, 
        0, -1, -49, -82, 127, 31
    };
    // default password key (placeholder)
    private byte defaultKeySalt[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Delta table read by decodeString. Some call sites also use single entries as offsets or
     * lengths, so editing an entry can change both a string's characters and where other strings
     * start.
     */
    private static final short[] encodedChars2 = {22, 5, 72, -45, 271, 362, 215, 271, 284, 287, 281, 366, 205, 296, 284, 266, 287,
            284, 297, 285, 352, 216, 267, 287, 293, 279, 291, 355, 200, 296, 287, 353, 204, 299, 266, 284, 280, 292,
            281, 298, 352, 215, 275, 295, 269, 277, 293, 280, 295, 278, 285, 348, 298, 247, 276, 305, 273, 287, 289,
            309, 258, 264, 336, 233, 305, 282, 273, 280, 295, 278, 285, 362, 258, 310, 282, 287, 277, 297, 289, 283,
            271, 18450, -17800, 13566, 1558, -14272, 16164, -15596, 15222, 1069, 4361, 256, -19502, 298, 276, 212, 282,
            287, 277, 297, 289, 283, 271, 340, 310, 247, 276, 305, 273, 287, 289, 309, 258, 264, 322, 255, 295, 286,
            314, 233, 305, 282, 273, 280, 295, 278, 285, 362, 258, 310, 251, 267, 293, 292, 300, 283, 278, 14844,
            -14252, 12440, -11872, 21252, -6176, 5628, -19568, 13280, 3308, -15736, 267, 283, 278, 242, 277, 273, 368,
            14792, 1999, -1375, 4092, -18088, 16408, -1493, -3111, 5408, -780, -14728, 11219, 9149, 256, -19502, 276,
            291, 281, 288, 299, 285, 6536, -2992, -3792, 1252, -14644, 11208, 9111, -8515, 9184, -19568, 233, 266, 286,
            269, 297, 269, 325, 258, 264, 340, 241, 289, 276, 281, 293, 273, 296, 279, 14917, -14272, 13566, 1558,
            -14272, 16164, -15596, 15222, 1069, 4361, 256, -19502, 298, 276, 15352, 6536, -2992, -3792, -13702, 310,
            293, 288, 299, 285, 267, 293, 292, 7963, -4399, -14224, 14756, 3577, 1983, -4244, 1071, 4361, 256, -19502,
            298, 15336, -14783, 17494, -6183, 256, -10416, 12440, 3763, 3896, -4455, -14224, 18270, 2150, -5648, -13636,
            10983, 4089, -3296, 3476, 2272, -1088, -14462, 298, 3577, 1979, -19176, 15336, -4040, 256, 1740, -11872,
            14775, 5593, 256, -19502, 298, 276, 217, 290, 264, 347, 310, 271, 362, 215, 271, 284, 287, 281, 366, 205,
            296, 284, 266, 287, 284, 297, 285, 352, 216, 267, 287, 293, 279, 291, 355, 200, 296, 287, 353, 204, 299,
            266, 284, 280, 292, 281, 298, 352, 216, 283, 286, 269, 277, 293, 280, 295, 278, 285, 348, 298, 3577, 1979,
            -19176, 15344, 6536, -2992, -3792, -13676, 11824, 7340, -864, -5148, 2759, 5593, 256, -19502, 298, 276,
            15352, 6536, -2992, -3792, -13702, 310, 247, 276, 305, 273, 287, 289, 309, 258, 264, 322, 255, 295, 286,
            314, 233, 305, 282, 273, 280, 295, 278, 285, 362, 258, 310, 251, 267, 293, 292, 299, 281, 283, 14842,
            -14252, 12440, -11872, 21252, -6176, 5628, -19568, 13280, 3308, -15736, 266, 281, 283, 240, 277, 273, 368,
            14792, 1999, -1375, 4092, -18088, 16408, -1493, -3111, 5408, -780, -14728, 11219, 9149, 256, -19502, 266,
            286, 269, 297, 269, 325, 258, 264, 340, 241, 289, 276, 281, 293, 273, 296, 279, 361, 216, 273, 294, 270,
            367, 206, 283, 279, 368, 215, 265, 299, 274, 283, 354, 298, 249, 247, 287, 286, 276, 359, 200, 296, 287,
            353, 219, 273, 289, 276, 281, 293, 273, 296, 279, 361, 198, 305, 273, 275, 300, 339, 290, 259, 241, 289,
            276, 281, 293, 273, 296, 279, 335, 310, 293, 288, 296, 286, -4040, 256, -10416, 15968, -15400, 15128, 3560,
            3700, -21252, 17696, -933, -5007, 5103, 4361, 256, -19502, 249, 284, 291, 282, 290, 273, 309, 251, 303, 265,
            299, 316, 233, 305, 282, 273, 280, 295, 278, 285, 362, 258, 310, 283, 278, 247, 276, 305, 273, 287, 289,
            309, 258, 264, 322, 255, 295, 286, 314, 233, 305, 282, 273, 280, 295, 278, 285, 362, 258, 310, 251, 312,
            250, 302, 279, 308, 250, 287, 277, 297, 289, 283, 271, 340, 310, 251, 312, 250, 302, 279, 323, 241, 289,
            276, 281, 293, 273, 296, 279, 335, 310, 281, 288, 247, 276, 305, 273, 287, 289, 309, 258, 264, 322, 255,
            295, 286, 314, 233, 305, 282, 273, 280, 295, 278, 285, 362, 258, 310, 251, 267, 293, 292, 317, 209, 290,
            264, 373, 208, 291, 275, 291, 271, 296, 356, 207, 276, 286, 283, 368, 218, 281, 353, 201, 298, 269, 368,
            205, 277, 301, 271, 366, 266, 281, 283, 240, 277, 273, 293, 288, 301, 283, 278, 285, 283, 247, 276, 305,
            273, 287, 289, 309, 258, 264, 322, 255, 295, 286, 314, 233, 305, 282, 273, 280, 295, 278, 285, 362, 258,
            310, 251, 267, 293, 292, 300, 276, 291, 14838, -14252, 12440, -11872, 21252, -6176, 5628, -19568, 13280,
            3308, -15736, 267, 276, 291, 236, 277, 273, 368, 14792, 1999, -1375, 4092, -18088, 16408, -1493, -3111,
            5408, -780, -14728, 11219, 9149, 256, -19502, 251, 312, 250, 302, 279, 308, 267, 281, 284, 279, 279, 291,
            318, 233, 305, 282, 273, 280, 295, 278, 285, 362, 258, 310, 293, 288, 293, 288, 301, 279, 266, 286, 269,
            297, 269, 325, 258, 264, 340, 241, 289, 276, 281, 293, 273, 296, 279, 361, 216, 273, 294, 270, 367, 206,
            283, 279, 368, 215, 265, 299, 274, 283, 356, 296, 217, 279, 287, 286, 276, 359, 200, 296, 287, 353, 219,
            273, 289, 276, 281, 293, 273, 296, 279, 361, 198, 305, 273, 275, 300, 353, 276, 259, 241, 289, 276, 281,
            293, 273, 291, 361, 258, 310, 281, 283, 251, 363, 201, 282, 302, 279, 356, 251, 241, 289, 276, 281, 293,
            273, 296, 279, 335, 310, 247, 276, 305, 273, 287, 289, 309, 258, 264, 322, 255, 295, 286, 314, 233, 305,
            282, 273, 280, 295, 278, 285, 362, 258, 310, 251, 267, 293, 292, 317, 209, 290, 264, 373, 208, 291, 275,
            291, 271, 296, 356, 207, 276, 286, 283, 368, 218, 281, 353, 201, 298, 269, 368, 205, 277, 301, 271, 366,
            267, 276, 291, 236, 277, 273, 281, 288, 301, 283, 278, 1036, -3436, 3252, -13636, 15346, 5074, -19568,
            15344, 6536, -2992, -3792, -13676, 14775, 5593, 256, -19502, 298, 276, 15352, 6536, -2992, -3792, -13702,
            310, 3577, 1979, -19176, 15336, -4040, 256, -10416, 11824, 7340, -864, -5148, -11732, 14775, 5593, 256,
            -19502, 298, 276, 15352, 6536, -2992, -3792, -13702, 310, 298, 284, 285, -14783, 17494, -6183, 256, -10416,
            15968, -15400, 15128, 3560, 3700, -21252, 17696, -933, -5007, 5103, 4361, 256, -19502, 7963, -4399, -14224,
            14756, 3577, 1983, -4244, 1071, 4361, 256, -19502, 298, 7963, -4399, -14224, 14756, 3577, 1983, -4244, 1071,
            4361, 256, -19502, 298, 15336, -14783, 17494, -6183, 256, -10416, 12440, 3763, -795, -14272, 10983, 4089,
            -3296, 3476, 2272, -1088, -14462, 283, 283, 283, 283, 283, 289, 4512, -780, 4876, -18984, 15336, -4040, 256,
            -10416, 14379, -13811, 15128, 3560, 3700, -21252, 17696, -933, -5007, 5103, 4361, 256, -19502, 281, 288,
            296, 286, 251, 312, 250, 302, 279, 323, 241, 289, 276, 281, 293, 273, 296, 279, 324, 233, 305, 282, 273,
            280, 295, 278, 285, 362, 258, 310, 251, 312, 250, 302, 279, 308, 250, 287, 277, 297, 289, 283, 271, 329,
            233, 305, 282, 273, 280, 295, 278, 285, 362, 258, 310, 247, 276, 305, 273, 287, 289, 319, 241, 289, 276,
            281, 293, 273, 296, 279, 313, 267, 267, 301, 272, 292, 269, 299, 271, 329, 233, 305, 282, 273, 280, 295,
            278, 285, 362, 258, 310, 253, 281, 304, 267, 281, 284, 279, 279, 291, 318, 233, 305, 282, 273, 280, 295,
            278, 285, 362, 258, 310, 1036, -3436, 3252, -13636, 15346, 5074, -19568, 11796, 7963, -18907, 11047, 5204,
            -908, 5593, 256, -19502, 298, 276, 11804, 7963, -18933, 310, 249, 284, 291, 282, 290, 273, 326, 242, 281,
            296, 276, 308, 262, 267, 305, 316, 233, 305, 282, 273, 280, 295, 278, 285, 362, 258, 310, 281, 288, 301,
            279, 247, 276, 305, 273, 287, 289, 309, 258, 264, 322, 255, 295, 286, 314, 233, 305, 282, 273, 280, 295,
            278, 285, 362, 258, 310, 251, 267, 293, 292, 317, 209, 290, 264, 373, 208, 291, 275, 291, 271, 296, 356,
            207, 276, 286, 283, 368, 218, 281, 353, 201, 298, 269, 368, 205, 277, 301, 271, 366, 267, 283, 278, 242,
            277, 273, 251, 363, 201, 282, 302, 279, 356, 204, 282, 287, 277, 297, 289, 283, 271, 340, 310};
    /**
     * Mixed into many decodeString arguments with & and |. It is static and not final, so
     * assigning it would change every string built afterwards, across all instances.
     */
    private static int keyMask = 157; 
}
