// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.lordara.pkcs.pkcs11.objects.PKCS11Object;

/**
 * A session with a token: login, object search/creation/destruction, and single- or multi-part encryption and
 * decryption with a key object of the token. Unlike a device, a new search replaces one left unfinished, and
 * C_EncryptFinal/C_DecryptFinal with no operation active give an empty result.
 */
public class Session {

    private static final BouncyCastleProvider JCA = new BouncyCastleProvider();

    private final Token token;
    private final boolean rw;
    private volatile boolean open = true;
    private List<PKCS11Object> found;
    private Cipher encryption;
    private Cipher decryption;

    Session(Token token, boolean rw) {
        this.token = token;
        this.rw = rw;
    }

    boolean isRw() {
        return rw;
    }

    void invalidate() {
        open = false;
    }

    private void check() throws PKCS11Exception {
        if (!open) {
            throw new PKCS11Exception("CKR_SESSION_HANDLE_INVALID");
        }
    }

    /**
     * The user type is ignored, so every login is the one user login checked against the token's
     * single PIN; PKCS#11 instead logs in the security officer for CKU_SO, with that role's own
     * PIN.
     */
    public void login(long userType, byte[] pin) throws PKCS11Exception {
        check();
        token.login(pin);
    }

    public void close() throws PKCS11Exception {
        check();
        token.closed(this);
    }

    public SessionInfo getSessionInfo() throws PKCS11Exception {
        check();
        return new SessionInfo(token.getSlotID(), rw, token.isUserLoggedIn());
    }

    public PKCS11Object createObject(PKCS11Object template) throws PKCS11Exception {
        check();
        if (template == null) {
            throw new PKCS11Exception("CKR_TEMPLATE_INCOMPLETE");
        }
        return token.create(this, template);
    }

    public void destroyObject(PKCS11Object object) throws PKCS11Exception {
        check();
        // The session's read-only flag and the login state are not consulted here. Any object the
        // token holds is removed, whereas PKCS#11 refuses to destroy a token object from a
        // read-only session.
        token.destroy(this, object);
    }

    public synchronized void findObjectsInit(PKCS11Object template) throws PKCS11Exception {
        check();
        if (template == null) {
            throw new PKCS11Exception("CKR_TEMPLATE_INCOMPLETE");
        }
        found = token.find(template);
    }

    public synchronized PKCS11Object[] findObjects(long maxCount) throws PKCS11Exception {
        check();
        if (found == null) {
            throw new PKCS11Exception("CKR_OPERATION_NOT_INITIALIZED");
        }
        int n = (int) Math.min(Math.max(maxCount, 0L), found.size());
        List<PKCS11Object> part = found.subList(0, n);
        PKCS11Object[] result = part.toArray(new PKCS11Object[n]);
        part.clear();
        return result;
    }

    public synchronized void findObjectsFinal() throws PKCS11Exception {
        check();
        if (found == null) {
            throw new PKCS11Exception("CKR_OPERATION_NOT_INITIALIZED");
        }
        found = null;
    }

    private Cipher start(int mode, Mechanism mechanism, PKCS11Object key) throws PKCS11Exception {
        check();
        if (mechanism == null) {
            throw new PKCS11Exception("CKR_MECHANISM_INVALID");
        }
        if (key == null || !token.holds(key)) {
            throw new PKCS11Exception("CKR_KEY_HANDLE_INVALID");
        }
        Key value = key.keyFor(mechanism.transformation);
        if (value == null) {
            throw new PKCS11Exception("CKR_KEY_TYPE_INCONSISTENT");
        }
        try {
            Cipher cipher = Cipher.getInstance(mechanism.transformation, JCA);
            if (mechanism.needsIv) {
                byte[] iv = mechanism.getParameter();
                if (iv == null || iv.length != cipher.getBlockSize()) {
                    throw new PKCS11Exception("CKR_MECHANISM_PARAM_INVALID");
                }
                cipher.init(mode, value, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, value);
            }
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new PKCS11Exception("CKR_KEY_FUNCTION_NOT_PERMITTED: " + e.getMessage());
        }
    }

    private static byte[] finish(Cipher cipher, byte[] data) throws PKCS11Exception {
        try {
            return data == null ? cipher.doFinal() : cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new PKCS11Exception("CKR_DATA_LEN_RANGE: " + e.getMessage());
        }
    }

    private static byte[] nonNull(byte[] b) {
        return b == null ? new byte[0] : b;
    }

    public synchronized void encryptInit(Mechanism mechanism, PKCS11Object key) throws PKCS11Exception {
        if (encryption != null) {
            throw new PKCS11Exception("CKR_OPERATION_ACTIVE");
        }
        encryption = start(Cipher.ENCRYPT_MODE, mechanism, key);
    }

    public synchronized byte[] encrypt(byte[] data) throws PKCS11Exception {
        check();
        if (encryption == null) {
            throw new PKCS11Exception("CKR_OPERATION_NOT_INITIALIZED");
        }
        Cipher cipher = encryption;
        encryption = null;
        return finish(cipher, data);
    }

    public synchronized byte[] encryptUpdate(byte[] data, int offset, int length) throws PKCS11Exception {
        check();
        if (encryption == null) {
            throw new PKCS11Exception("CKR_OPERATION_NOT_INITIALIZED");
        }
        return nonNull(encryption.update(data, offset, length));
    }

    public synchronized byte[] encryptFinal() throws PKCS11Exception {
        check();
        if (encryption == null) {
            return new byte[0];
        }
        Cipher cipher = encryption;
        encryption = null;
        return finish(cipher, null);
    }

    public synchronized void decryptInit(Mechanism mechanism, PKCS11Object key) throws PKCS11Exception {
        if (decryption != null) {
            throw new PKCS11Exception("CKR_OPERATION_ACTIVE");
        }
        decryption = start(Cipher.DECRYPT_MODE, mechanism, key);
    }

    public synchronized byte[] decrypt(byte[] data) throws PKCS11Exception {
        check();
        if (decryption == null) {
            throw new PKCS11Exception("CKR_OPERATION_NOT_INITIALIZED");
        }
        Cipher cipher = decryption;
        decryption = null;
        return finish(cipher, data);
    }

    public synchronized byte[] decryptFinal() throws PKCS11Exception {
        check();
        if (decryption == null) {
            return new byte[0];
        }
        Cipher cipher = decryption;
        decryption = null;
        return finish(cipher, null);
    }

    @Override
    public String toString() {
        return "Session[slot " + token.getSlotID() + (rw ? ", RW" : ", RO") + (open ? "" : ", closed") + "]";
    }
}
