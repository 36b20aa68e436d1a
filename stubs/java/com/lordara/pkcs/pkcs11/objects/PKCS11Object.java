// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11.objects;

import java.security.Key;

/**
 * An object on the token, or a template for creating or finding one: attributes left unset match anything. The
 * token stores copies; the copy knows its handle and, for a session object, the session owning it.
 */
public abstract class PKCS11Object implements Cloneable {

    private String label;
    private Boolean token;
    private Boolean privateObject;
    private Boolean encrypt;
    private Boolean decrypt;
    private Long keyType;
    private long handle;
    private Object owner;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTokenObject(boolean token) {
        this.token = token;
    }

    public void setPrivateObject(boolean privateObject) {
        this.privateObject = privateObject;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setDecrypt(boolean decrypt) {
        this.decrypt = decrypt;
    }

    public void setKeyType(long keyType) {
        this.keyType = keyType;
    }

    public boolean isToken() {
        return Boolean.TRUE.equals(token);
    }

    /** CKA_PRIVATE defaults to true for keys. */
    public boolean isPrivate() {
        return privateObject == null || privateObject;
    }

    /** The JCA key for a transformation, or null if this object can't serve it (wrong type or no value). */
    public abstract Key keyFor(String transformation);

    /** True if every attribute set here equals the object's. */
    public boolean matches(PKCS11Object o) {
        return getClass() == o.getClass() && same(label, o.label) && same(token, o.token)
                && same(privateObject, o.privateObject) && same(encrypt, o.encrypt) && same(decrypt, o.decrypt)
                && same(keyType, o.keyType);
    }

    private static boolean same(Object template, Object value) {
        return template == null || template.equals(value);
    }

    public PKCS11Object copy() {
        try {
            return (PKCS11Object) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Set by the token on its stored copy. */
    public void stored(long handle, Object owner) {
        this.handle = handle;
        this.owner = owner;
    }

    public Object owner() {
        return owner;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[handle " + handle + ", label " + label + "]";
    }
}
