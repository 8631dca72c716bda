/*
 * Stand-in for Google Cast's SessionManager (Play services are not served here). There is one
 * local stand-in device: the route button starts a session on it, and the listeners hear of it
 * on the main looper. Until then there is no current session.
 */
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {

    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private final List<Class<?>> sessionClasses = new ArrayList<>();
    private CastSession currentSession;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add(listener);
        sessionClasses.add(sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        int index = listeners.indexOf(listener);
        if (index >= 0) {
            listeners.remove(index);
            sessionClasses.remove(index);
        }
    }

    /**
     * Connects to the stand-in device, as picking it in the route chooser would. The session
     * becomes current, and onSessionStarted reaches the listeners, in a later main looper
     * message. Nothing happens while a session is current.
     */
    @SuppressWarnings("unchecked")
    void startSession() {
        if (currentSession != null)
            return;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentSession = new CastSession();
                String sessionId = UUID.randomUUID().toString();
                for (int i = 0; i < listeners.size(); i++) {
                    if (sessionClasses.get(i).isInstance(currentSession))
                        listeners.get(i).onSessionStarted(currentSession, sessionId);
                }
            }
        });
    }
}
