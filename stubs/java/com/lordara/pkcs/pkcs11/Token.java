// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lordara.pkcs.pkcs11.objects.PKCS11Object;

/**
 * The token in a slot (session access rights are not modelled): its object store, its sessions and the user login (shared by all sessions, as in PKCS#11).
 * The token has no PIN until the first user login, which sets it (standing in for the token's initialisation);
 * later logins must give the same PIN.
 */
public class Token {

    static final int MIN_PIN_LEN = 4;
    static final int MAX_PIN_LEN = 64;
    static final int MAX_SESSIONS = 64;

    private final Slot slot;
    private final List<PKCS11Object> objects = new ArrayList<PKCS11Object>();
    private final List<Session> sessions = new ArrayList<Session>();
    private byte[] userPin;
    private boolean userLoggedIn;
    private long nextHandle = 1;

    Token(Slot slot) {
        this.slot = slot;
    }

    public synchronized Session openSession(boolean serialSession, boolean rwSession) throws PKCS11Exception {
        Session session = new Session(this, rwSession);
        sessions.add(session);
        return session;
    }

    public synchronized void closeAllSessions() {
        for (Session s : new ArrayList<Session>(sessions)) {
            closed(s);
        }
    }

    public synchronized TokenInfo getTokenInfo() {
        int rw = 0;
        for (Session s : sessions) {
            if (s.isRw()) {
                rw++;
            }
        }
        return new TokenInfo(slot.getSlotID(), sessions.size(), rw);
    }

    long getSlotID() {
        return slot.getSlotID();
    }

    synchronized boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    synchronized void login(byte[] pin) throws PKCS11Exception {
        if (userLoggedIn) {
            throw new PKCS11Exception("CKR_USER_ALREADY_LOGGED_IN");
        }
        if (userPin == null) {
            userPin = pin.clone();
        } else if (!Arrays.equals(userPin, pin)) {
            throw new PKCS11Exception("CKR_PIN_INCORRECT");
        }
        userLoggedIn = true;
    }

    /** A session ends: its session objects go; the login ends with the last session. */
    synchronized void closed(Session session) {
        if (sessions.remove(session)) {
            session.invalidate();
            for (PKCS11Object o : new ArrayList<PKCS11Object>(objects)) {
                if (o.owner() == session) {
                    objects.remove(o);
                }
            }
            if (sessions.isEmpty()) {
                userLoggedIn = false;
            }
        }
    }

    synchronized PKCS11Object create(Session session, PKCS11Object template) throws PKCS11Exception {
        if (template.isPrivate() && !userLoggedIn) {
            throw new PKCS11Exception("CKR_USER_NOT_LOGGED_IN");
        }
        PKCS11Object stored = template.copy();
        stored.stored(nextHandle++, template.isToken() ? null : session);
        objects.add(stored);
        return stored;
    }

    synchronized void destroy(Session session, PKCS11Object object) throws PKCS11Exception {
        if (object == null || !objects.contains(object)) {
            throw new PKCS11Exception("CKR_OBJECT_HANDLE_INVALID");
        }
        objects.remove(object);
    }

    synchronized List<PKCS11Object> find(PKCS11Object template) {
        List<PKCS11Object> found = new ArrayList<PKCS11Object>();
        for (PKCS11Object o : objects) {
            if ((userLoggedIn || !o.isPrivate()) && template.matches(o)) {
                found.add(o);
            }
        }
        return found;
    }

    synchronized boolean holds(PKCS11Object object) {
        return objects.contains(object);
    }
}
