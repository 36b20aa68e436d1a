// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

/** A PKCS#11 mechanism and its JCA transformation; the parameter (an IV) is read when an operation starts. */
public class Mechanism {

    public static final Mechanism RSA_PKCS = new Mechanism("CKM_RSA_PKCS", "RSA/ECB/PKCS1Padding", false);
    public static final Mechanism DES3_ECB = new Mechanism("CKM_DES3_ECB", "DESede/ECB/NoPadding", false);
    public static final Mechanism DES3_CBC = new Mechanism("CKM_DES3_CBC", "DESede/CBC/NoPadding", true);
    public static final Mechanism SEED_ECB = new Mechanism("CKM_SEED_ECB", "SEED/ECB/NoPadding", false);
    public static final Mechanism SEED_CBC = new Mechanism("CKM_SEED_CBC", "SEED/CBC/NoPadding", true);
    public static final Mechanism SEED_CBC_PAD = new Mechanism("CKM_SEED_CBC_PAD", "SEED/CBC/PKCS5Padding", true);

    private final String name;
    final String transformation;
    final boolean needsIv;
    private byte[] parameter;

    private Mechanism(String name, String transformation, boolean needsIv) {
        this.name = name;
        this.transformation = transformation;
        this.needsIv = needsIv;
    }

    public synchronized void setParameter(byte[] parameter) {
        this.parameter = parameter == null ? null : parameter.clone();
    }

    synchronized byte[] getParameter() {
        return parameter == null ? null : parameter.clone();
    }

    @Override
    public String toString() {
        return name;
    }
}
