// Stand-in replacing the maker's JCA provider com.lordara.provider.crypto.LordaraProvider (not available).
// A java.security.Provider named "Lordara" that hands every algorithm over to BouncyCastle (all of BouncyCastle's
// services are copied in: SEED, ARIA, digests, HMACs, RSA incl. OAEP and PSS, SecureRandom, ...). Its X.509
// CertificateFactory is the com.lordara.x509 replacement. Names the services don't know are normalised generically
// (HMAC "XwithY" -> HmacY, digest spellings, any SecureRandom -> DEFAULT, any SecretKeyFactory -> raw pass-through).
// Its Macs also take a MacParameterSpec and give the MAC cut to that many bytes.
// KCDSA and HAS-160 are not provided.
package com.lordara.provider.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.lordara.provider.crypto.spec.MacParameterSpec;

public final class LordaraProvider extends Provider {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "Lordara";
    public static final String VERSION = "1.0";
    public static final double VERSION_DOUBLE = 1.0;

    /** The pass-through SecretKeyFactory that serves key names no other service knows. */
    private static final String RAW = "LORDARA-RAW";

    private static final Provider BC = new BouncyCastleProvider();

    @SuppressWarnings("deprecation")
    public LordaraProvider() {
        super(NAME, VERSION_DOUBLE, "Lordara provider stand-in (BouncyCastle and the JDK)");
        for (Map.Entry<Object, Object> e : BC.entrySet()) {
            if (!String.valueOf(e.getKey()).startsWith("Provider.")) {
                put(e.getKey(), e.getValue());
            }
        }
        put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");
        put("Alg.Alias.CertificateFactory.X509", "X.509");
        put("SecretKeyFactory." + RAW, RawSecretKeyFactory.class.getName());
    }

    /**
     * Registers the provider (appended after the installed ones) unless one named NAME is installed. The flags
     * chose between the maker's validated and normal algorithm modes, which this stand-in does not have.
     */
    public static synchronized void addAsProvider(boolean provenMode, boolean selfTest) {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new LordaraProvider());
        }
    }

    /** Mode switch at application start: makes sure the provider is registered. */
    public static void changeMode() {
        addAsProvider(false, false);
    }

    @Override
    public Service getService(String type, String algorithm) {
        Service service = find(type, algorithm);
        return service != null && "Mac".equals(service.getType()) ? new MacService(this, service) : service;
    }

    private Service find(String type, String algorithm) {
        Service service = super.getService(type, algorithm);
        if (service != null || type == null || algorithm == null) {
            return service;
        }
        for (String alias : aliases(type, algorithm)) {
            service = super.getService(type, alias);
            if (service != null) {
                return service;
            }
        }
        return "SecretKeyFactory".equalsIgnoreCase(type) ? super.getService(type, RAW) : null;
    }

    /** Other spellings of a name the services did not know. */
    private static List<String> aliases(String type, String algorithm) {
        List<String> names = new ArrayList<String>();
        String upper = algorithm.toUpperCase(Locale.ROOT);
        if ("Mac".equalsIgnoreCase(type)) {
            int with = upper.indexOf("WITH");
            String digest = with >= 0 ? algorithm.substring(with + 4)
                    : upper.startsWith("HMAC") ? algorithm.substring(4) : algorithm;
            names.add("HMAC" + compact(digest));
            names.add("HMAC" + compact(digestName(compact(digest))));
        } else if ("MessageDigest".equalsIgnoreCase(type)) {
            names.add(compact(algorithm));
            names.add(digestName(algorithm));
        } else if ("SecureRandom".equalsIgnoreCase(type)) {
            names.add("DEFAULT");
        }
        return names;
    }

    private static String compact(String name) {
        return name.toUpperCase(Locale.ROOT).replace("-", "").replace("_", "").replace("/", "").trim();
    }

    /** The standard JCA spelling of a SHA digest name ("SHA256" -> "SHA-256"); other names unchanged. */
    public static String digestName(String name) {
        String c = compact(name);
        if (c.equals("SHA") || c.equals("SHA1")) {
            return "SHA-1";
        }
        if (c.matches("SHA(224|256|384|512)")) {
            return "SHA-" + c.substring(3);
        }
        if (c.matches("SHA3(224|256|384|512)")) {
            return "SHA3-" + c.substring(4);
        }
        return name;
    }

    /** SecretKeyFactory for key names no service knows: the key bytes pass through unchanged. */
    public static final class RawSecretKeyFactory extends SecretKeyFactorySpi {

        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            if (keySpec instanceof SecretKeySpec) {
                return (SecretKeySpec) keySpec;
            }
            if (keySpec instanceof PBEKeySpec) {
                ByteBuffer b = StandardCharsets.UTF_8.encode(CharBuffer.wrap(((PBEKeySpec) keySpec).getPassword()));
                byte[] encoded = new byte[b.remaining()];
                b.get(encoded);
                if (encoded.length == 0) {
                    throw new InvalidKeySpecException("empty password");
                }
                return new SecretKeySpec(encoded, "RAW");
            }
            throw new InvalidKeySpecException("unsupported key spec: " + keySpec);
        }

        @Override
        @SuppressWarnings("rawtypes")
        protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
            if (keySpec != null && keySpec.isAssignableFrom(SecretKeySpec.class)) {
                return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
            }
            throw new InvalidKeySpecException("unsupported key spec: " + keySpec);
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            byte[] encoded = key.getEncoded();
            if (encoded == null) {
                throw new InvalidKeyException("key has no encoding");
            }
            return new SecretKeySpec(encoded, key.getAlgorithm());
        }
    }

    /** A Mac service whose instances are {@link TruncatableMac}s over BouncyCastle's Mac of that name. */
    private static final class MacService extends Service {

        MacService(Provider provider, Service mac) {
            super(provider, "Mac", mac.getAlgorithm(), TruncatableMac.class.getName(), null, null);
        }

        @Override
        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            return new TruncatableMac(Mac.getInstance(getAlgorithm(), BC));
        }
    }

    /** BouncyCastle's Mac; a MacParameterSpec at init cuts the MAC to that many bytes. */
    public static final class TruncatableMac extends MacSpi {

        private final Mac mac;
        private int length;

        TruncatableMac(Mac mac) {
            this.mac = mac;
            this.length = mac.getMacLength();
        }

        @Override
        protected int engineGetMacLength() {
            return length;
        }

        @Override
        protected void engineInit(Key key, AlgorithmParameterSpec params)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (!(params instanceof MacParameterSpec)) {
                mac.init(key, params);
                length = mac.getMacLength();
                return;
            }
            int wanted = ((MacParameterSpec) params).getMacLength();
            if (wanted < 1 || wanted > mac.getMacLength()) {
                throw new InvalidAlgorithmParameterException("MAC length out of range: " + wanted);
            }
            mac.init(key);
            length = wanted;
        }

        @Override
        protected void engineUpdate(byte input) {
            mac.update(input);
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int len) {
            mac.update(input, offset, len);
        }

        @Override
        protected byte[] engineDoFinal() {
            return Arrays.copyOf(mac.doFinal(), length);
        }

        @Override
        protected void engineReset() {
            mac.reset();
        }
    }
}
