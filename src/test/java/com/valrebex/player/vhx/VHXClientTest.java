/*
 * Tests VHXClient against a local API server that lives for the whole class: loading video info,
 * authentication headers, retry with a refreshed token, and URL refresh for a single file.
 * Requests are asynchronous, so Outcome, a FetchListener, records the result or failure and opens
 * a latch that load waits on before tests read its fields. Each test calls an init method on
 * VHXClient before using getInstance.
 */
package com.valrebex.player.vhx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.valrebex.player.core.FetchVideoQualityFailedException;
import com.valrebex.player.core.PlaybackInfo;
import com.valrebex.player.vhx.model.VHXVideoInfo;
import com.valrebex.player.vhx.model.VHXVideoQuality;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vhx.server.VHXApiServer;

@RunWith(RobolectricTestRunner.class)
public class VHXClientTest {
    /**
     * Base address of the server; tests also compare header values and refreshed URLs against it.
     */
    static final String SERVER = System.getProperty("vhx.production.server");
    private static VHXApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new VHXApiServer(SERVER);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits for the outcome of a VHX request. */
    static class Outcome<T> implements FetchListener<T> {
        final CountDownLatch done = new CountDownLatch(1);
        T result;
        Throwable failure;
        /**
         * Name of the thread that delivered success; it stays null on failure.
         */
        String thread;

        public void onSuccess(T result) {
            this.result = result;
            thread = Thread.currentThread().getName();
            done.countDown();
        }

        public void onFailure(Throwable throwable) {
            failure = throwable;
            done.countDown();
        }

        /**
         * Fails the test after ten seconds without a callback; it returns itself so that calls can
         * chain.
         */
        Outcome<T> await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    static Outcome<VHXVideoInfo> load(long id) throws InterruptedException {
        Outcome<VHXVideoInfo> outcome = new Outcome<>();
        VHXClient.getInstance().loadVHXVideoInfo(id, outcome);
        return outcome.await();
    }

    @Test
    public void loadsVideoInfoWithApiKeyAndCustomerHeaders() throws Exception {
        VHXClient.initWithApiKey(VHXApiServer.API_KEY, true);
        VHXClient.getInstance().setVhxCustomerId("42");
        VHXClient.getInstance().setVhxClientIp("203.0.113.7");
        Outcome<VHXVideoInfo> outcome = load(101);

        // Success arrives on the client's background handler thread, not on the test thread.
        assertEquals("BackgroundHandlerThread", outcome.thread);
        VHXVideoInfo info = outcome.result;
        assertEquals(3000, info.getDuration());
        assertEquals("episode", info.getMetadata().getContentType());
        PlaybackInfo playbackInfo = info.getPlaybackInfoBuilder().build();
        assertEquals(101, playbackInfo.getVideoId());
        assertEquals(3, playbackInfo.getVideoQualities().size());
        assertEquals("adaptive", playbackInfo.getSelectedVideoQuality().getLabel());
        assertEquals("English", playbackInfo.getSubtitles().get(0).getName());

        Headers headers = server.lastRequestHeaders();
        // Basic authentication with the API key as the user name and an empty password: the Base64
        // of the key followed by a colon.
        String basic = Base64.getEncoder().encodeToString((VHXApiServer.API_KEY + ":").getBytes());
        assertEquals("Basic " + basic, headers.getFirst("Authorization"));
        // The customer header is the customers path under the server address, built from the id
        // set above.
        assertEquals(SERVER + "/customers/42", headers.getFirst("VHX-Customer"));
        assertEquals("203.0.113.7", headers.getFirst("VHX-Client-IP"));
        assertEquals("1001", VHXClient.getInstance().getVhxUserId());
    }

    @Test
    public void unknownVideoFailsWithTheServersMessage() throws Exception {
        VHXClient.initWithApiKey(VHXApiServer.API_KEY, true);
        Outcome<VHXVideoInfo> outcome = load(999);
        assertTrue(outcome.failure instanceof FetchFailedException);
        assertEquals("Server response: Not Found", outcome.failure.getMessage());
    }

    @Test
    public void expiredTokenIsRetriedOnceWithTheRefreshedOne() throws Exception {
        // Starts with a token the server rejects; the supplier provides the replacement, the load
        // must still succeed, and the last request carries the new bearer token.
        VHXClient.initWithAccessToken("expired-token", true, () -> VHXApiServer.ACCESS_TOKEN);
        VHXClient.getInstance().setVhxClientIp("203.0.113.8");
        Outcome<VHXVideoInfo> outcome = load(102);

        assertEquals(102, outcome.result.getVhxId());
        Headers headers = server.lastRequestHeaders();
        assertEquals("Bearer " + VHXApiServer.ACCESS_TOKEN, headers.getFirst("Authorization"));
        assertEquals("203.0.113.8", headers.getFirst("VHX-Client-IP"));
        assertEquals("1002", VHXClient.getInstance().getVhxUserId());
    }

    @Test
    public void refreshUrlGivesTheMatchingFilesFreshUrlAndAdsFlag() throws Exception {
        VHXClient.initWithApiKey(VHXApiServer.API_KEY, true);
        // Index 2 is expected to be the 720p file, as the refreshed URL below confirms.
        VHXVideoQuality quality720 = load(101).result.getAllVideoQualities().get(2);
        String staleUrl = quality720.getUrl();

        // Called on the test thread and returns directly; it also records a session id for the
        // video.
        VideoQualityRefreshResponse response = VHXClient.getInstance().refreshUrl(quality720);
        assertTrue(response.getUrl().startsWith(SERVER + "/media/tiny.mp4?quality=720p&token="));
        assertNotEquals(staleUrl, response.getUrl());
        assertTrue(response.isAdsEnabled());
        assertNotNull(VHXClient.getInstance().getSessionId(101));

        // fetchUrl gives a URL for the same quality and updates the stored one, so getUrl no
        // longer returns the stale URL.
        assertTrue(quality720.fetchUrl().contains("quality=720p"));
        assertNotEquals(staleUrl, quality720.getUrl());
        assertFalse(VHXClient.getInstance().refreshUrl(load(102).result.getAllVideoQualities().get(0)).isAdsEnabled());
    }

    @Test
    public void refreshUrlFailsOnAnErrorStatusOrNoFiles() {
        VHXClient.initWithApiKey(VHXApiServer.API_KEY, true);
        VHXVideoQuality unknown = file(999);
        // A direct refresh throws IOException for an unknown video, while fetchUrl reports the
        // failure as FetchVideoQualityFailedException.
        assertThrows(IOException.class, () -> VHXClient.getInstance().refreshUrl(unknown));
        assertThrows(FetchVideoQualityFailedException.class, unknown::fetchUrl);
        // For video 202 the refresh finds no file and throws with a fixed message.
        IOException noFiles = assertThrows(IOException.class, () -> VHXClient.getInstance().refreshUrl(file(202)));
        assertEquals("No video file was returned by the server", noFiles.getMessage());
    }

    /**
     * Builds a quality directly from JSON with only the video id, quality and format and no url;
     * the cast interceptor test reuses it too.
     */
    public static VHXVideoQuality file(long videoId) {
        return new Gson().fromJson("{\"video_id\":" + videoId + ",\"quality\":\"adaptive\",\"format\":\"hls\"}", VHXVideoQuality.class);
    }
}
