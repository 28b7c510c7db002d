/* Stand-in for the Google Cast SDK and a cast device (neither can be had here), with only what the
 * cast manager calls. */
package com.google.android.gms.cast.framework;

/**
 * The Cast SDK's interface has more callbacks, such as onSessionStarting and onSessionEnding.
 */
public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
