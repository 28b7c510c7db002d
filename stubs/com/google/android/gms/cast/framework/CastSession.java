/* Stand-in for the Google Cast SDK and a cast device (neither can be had here), with only what the
 * cast manager calls: a session with a device. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected = true;

    public boolean isConnected() {
        return connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    void end() {
        connected = false;
    }
}
