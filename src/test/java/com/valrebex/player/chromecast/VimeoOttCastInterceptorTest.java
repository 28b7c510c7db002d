/*
 * Runs VimeoOttCastInterceptor against a local API server and checks the PlaybackInfo it passes to
 * the chain's send. The intercept helper builds a chain that returns the given playback info and
 * records whatever is sent. It then blocks on a latch until send is called, so each test reads a
 * result that may have been produced on another thread. One test expects a single adaptive
 * quality, a new URL and a changed session id. The other expects null for an unknown video and for
 * one whose file cannot be fetched.
 */
package com.valrebex.player.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrebex.player.core.PlaybackInfo;
import com.valrebex.player.core.VideoQuality;
import com.valrebex.player.vhx.VHXClient;
import com.valrebex.player.vhx.VHXClientTest;
import com.valrebex.player.vhx.model.VHXVideoInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vhx.server.VHXApiServer;

@RunWith(RobolectricTestRunner.class)
public class VimeoOttCastInterceptorTest {
    /**
     * Shared by every test in the class: started once before them and stopped once after them,
     * with its address taken from the vhx.production.server system property.
     */
    private static VHXApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new VHXApiServer(System.getProperty("vhx.production.server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Written by the chain's send, possibly on another thread; intercept reads it only after the
     * latch opens, and the countDown/await pair makes the write visible.
     */
    private PlaybackInfo sent;

    private PlaybackInfo intercept(PlaybackInfo playbackInfo) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new VimeoOttCastInterceptor().intercept(new CastInterceptor.Chain() {
            public PlaybackInfo playbackInfo() { return playbackInfo; }
            public void send(PlaybackInfo castPlaybackInfo) { sent = castPlaybackInfo; done.countDown(); }
        });
        // If send is not called within ten seconds, the test fails instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return sent;
    }

    @Test
    public void sendsTheAdaptiveQualityWithARefreshedUrl() throws Exception {
        VHXClient.initWithApiKey(VHXApiServer.API_KEY, true);
        PlaybackInfo playing = new PlaybackInfo.Builder(Collections.emptyList(), null).setVideoId(101).build();
        String sessionBefore = VHXClient.getInstance().getSessionId(101);
        PlaybackInfo cast = intercept(playing);

        assertEquals(1, cast.getVideoQualities().size());
        assertSame(cast.getVideoQualities().get(0), cast.getSelectedVideoQuality());
        assertEquals("adaptive", cast.getSelectedVideoQuality().getLabel());
        // refreshUrl, and only it, stores a new session id.
        assertNotEquals(sessionBefore, VHXClient.getInstance().getSessionId(101));
        assertTrue(cast.getSelectedVideoQuality().getUrl().contains("quality=adaptive"));
        assertEquals(101, cast.getVideoId());
    }

    @Test
    public void sendsNullForAnUnknownVideoOrAUrlThatCannotBeFetched() throws Exception {
        VHXClient.initWithApiKey(VHXApiServer.API_KEY, true);
        assertNull(intercept(new PlaybackInfo.Builder(Collections.emptyList(), null).setVideoId(999).build()));

        // The quality the player was given while video 203 was live; the stream has ended and its
        // files are gone.
        VideoQuality wasLive = VHXClientTest.file(203);
        assertNull(intercept(new PlaybackInfo.Builder(Collections.singletonList(wasLive), wasLive).setVideoId(203).build()));
    }
}
