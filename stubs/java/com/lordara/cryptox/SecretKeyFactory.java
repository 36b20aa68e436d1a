// Stand-in replacing the maker's com.lordara.cryptox.SecretKeyFactory (not available). A SecretKeySpec gives a key
// with the same bytes and algorithm (SEED, whose key is 128 bits, takes the first 16 bytes of longer key material,
// as INISAFEMailUtil hands it a whole digest), a PBEKeySpec a key holding the password bytes (UTF-8) that the PBKDF classes
// derive from; any other KeySpec goes to javax.crypto.SecretKeyFactory of the provider.
package com.lordara.cryptox;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.spec.PBEKeySpec;

import com.lordara.cryptox.spec.SecretKeySpec;

public class SecretKeyFactory {

    private final String algorithm;
    private final Provider provider;

    private SecretKeyFactory(String algorithm, Provider provider) {
        this.algorithm = algorithm;
        this.provider = provider;
    }

    public static SecretKeyFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        if (algorithm == null) {
            throw new NoSuchAlgorithmException("null algorithm");
        }
        return new SecretKeyFactory(algorithm, Providers.lordara());
    }

    public static SecretKeyFactory getInstance(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        if (algorithm == null) {
            throw new NoSuchAlgorithmException("null algorithm");
        }
        return new SecretKeyFactory(algorithm, Providers.get(provider));
    }

    public final SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof javax.crypto.spec.SecretKeySpec) {
            javax.crypto.spec.SecretKeySpec spec = (javax.crypto.spec.SecretKeySpec) keySpec;
            byte[] key = spec.getEncoded();
            if ("SEED".equalsIgnoreCase(algorithm) && key.length > 16) {
                key = Arrays.copyOf(key, 16);
            }
            return new SecretKeySpec(key, spec.getAlgorithm());
        }
        if (keySpec instanceof PBEKeySpec) {
            char[] password = ((PBEKeySpec) keySpec).getPassword();
            ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
            byte[] encoded = new byte[bytes.remaining()];
            bytes.get(encoded);
            Arrays.fill(password, '\0');
            return new PasswordKey(encoded, algorithm);
        }
        try {
            javax.crypto.SecretKey key = javax.crypto.SecretKeyFactory.getInstance(algorithm, provider)
                    .generateSecret(keySpec);
            return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
        } catch (InvalidKeySpecException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new InvalidKeySpecException(e.getMessage(), e);
        }
    }

    /** Raw password bytes (may be empty, which SecretKeySpec refuses). */
    private static final class PasswordKey implements SecretKey {

        private static final long serialVersionUID = 1L;
        private final byte[] encoded;
        private final String algorithm;

        PasswordKey(byte[] encoded, String algorithm) {
            this.encoded = encoded;
            this.algorithm = algorithm;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public String getFormat() {
            return "RAW";
        }

        public byte[] getEncoded() {
            return encoded.clone();
        }
    }
}
