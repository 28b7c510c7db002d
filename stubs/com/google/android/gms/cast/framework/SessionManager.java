/* Stand-in for the Google Cast SDK and a cast device (neither can be had here), with only what the
 * cast manager calls: the cast sessions. A run starts and ends a
 * session as a device would with startSession and endCurrentSession. */
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        // sessionClass is ignored; the Cast SDK calls a listener only for sessions of that class.
        listeners.add(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** A device joins: a new session starts. */
    public CastSession startSession() {
        currentSession = new CastSession();
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(currentSession, UUID.randomUUID().toString());
        }
        return currentSession;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        currentSession = null;
        if (session != null) {
            session.end();
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionEnded(session, 0);
            }
        }
    }
}
