// Stand-in for the app's backend: session tokens handed out in the "token" header.
package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session tokens. Every API answer carries a "token" header, which the app stores and sends
 * back as "Authorization: Bearer &lt;token&gt;". A token is either a guest's or a signed-in
 * customer's. A customer's session ends at logout, when the password is changed from another
 * session, or when service.json's session_lifetime_seconds has passed; a request still carrying
 * such a token is answered with "shouldLogout: 1" and a new guest token, which makes the app
 * sign the user out ("Session Expired"). A token the server never issued (say from before a
 * restart or reset) is simply replaced by a new guest token.
 * Sessions live in memory only and are dropped on reset.
 */
final class Sessions {

    static final class Session {
        final String token;
        /** Null for a guest. */
        final String customerId;
        /** Epoch millis, 0 for never. */
        final long expiresAt;
        volatile boolean ended;

        Session(String token, String customerId, long expiresAt) {
            this.token = token;
            this.customerId = customerId;
            this.expiresAt = expiresAt;
        }

        boolean isCustomer() {
            return customerId != null;
        }

        /** A customer's session that has ended or run out. Guest sessions never go stale. */
        boolean isStale() {
            return isCustomer() && (ended || (expiresAt > 0 && System.currentTimeMillis() > expiresAt));
        }
    }

    private final DataStore store;
    private final Map<String, Session> byToken = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Sessions(DataStore store) {
        this.store = store;
        store.onReset(byToken::clear);
    }

    /** A new session for the customer, or for a guest when customerId is null. */
    Session open(String customerId) {
        long lifetime = customerId == null ? 0 : ServiceSettings.of(store).sessionLifetimeSeconds;
        long expiresAt = lifetime > 0 ? System.currentTimeMillis() + lifetime * 1000 : 0;
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Session session = new Session(token.toString(), customerId, expiresAt);
        byToken.put(session.token, session);
        return session;
    }

    /** The session of the request's token, or null when it sent none or one never issued. */
    Session of(Request request) {
        String token = request.bearer();
        return token.isEmpty() ? null : byToken.get(token);
    }

    /** The request's session when it is one that still holds, else null. */
    Session active(Request request) {
        Session session = of(request);
        return session == null || session.isStale() ? null : session;
    }

    void end(Session session) {
        session.ended = true;
    }

    /** Ends every session of the customer except keep (which may be null). */
    void endAllOf(String customerId, Session keep) {
        for (Session session : byToken.values()) {
            if (customerId.equals(session.customerId) && session != keep) {
                session.ended = true;
            }
        }
    }

    /**
     * The default headers of an API answer: the request's own token while it holds; a new guest
     * token when it sent none or an unknown one; a new guest token and "shouldLogout: 1" when
     * its customer session has ended.
     */
    void attach(Request request, Reply reply) {
        Session session = of(request);
        if (session != null && session.isStale()) {
            reply.header("shouldLogout", "1");
            session = null;
        }
        if (session == null) {
            session = open(null);
        }
        reply.header("token", session.token);
    }
}
