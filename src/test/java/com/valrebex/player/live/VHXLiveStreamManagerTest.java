/*
 * Drives live videos through loadVHXLiveVideo on a real player and checks the LiveEvent sequence
 * that the returned manager reports. Each test starts its own local server, initialises VHXClient,
 * loads a video by id and waits for events while pumping the main looper by hand. Afterwards the
 * manager, the player and the server are torn down in that order. Events reach the test through a
 * listener that appends them to a list, and the helpers poll that list against real-time limits.
 */
package com.valrebex.player.live;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.valrebex.player.core.VimeoVideoPlayer;
import com.valrebex.player.vhx.FetchListener;
import com.valrebex.player.vhx.VHXClient;
import com.valrebex.player.vhx.model.VHXVideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vhx.server.VHXApiServer;

/** Live streams through loadVHXLiveVideo on a real player, against the VHX API replacement. */
@RunWith(RobolectricTestRunner.class)
public class VHXLiveStreamManagerTest {
    private VHXApiServer server;
    /**
     * Copy-on-write, so the listener can append while a helper streams over the list without a
     * ConcurrentModificationException.
     */
    private final List<VHXLiveStreamManager.LiveEvent> events = new CopyOnWriteArrayList<>();
    private final VimeoVideoPlayer player = new VimeoVideoPlayer(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    /**
     * Set by load; stop destroys it unconditionally, so each test must call load or teardown fails
     * on null.
     */
    private VHXLiveStreamManager manager;

    @Before
    public void startServer() throws IOException {
        server = new VHXApiServer(System.getProperty("vhx.production.server"));
        VHXClient.initWithApiKey(VHXApiServer.API_KEY, true);
    }

    @After
    public void stop() {
        manager.destroy();
        player.removeVideoPlayer();
        server.stop();
    }

    /**
     * Blocks for up to ten seconds; a failed fetch surfaces from get as an ExecutionException, and
     * a missing answer as a TimeoutException.
     */
    private VHXVideoInfo info(long id) throws Exception {
        CompletableFuture<VHXVideoInfo> info = new CompletableFuture<>();
        VHXClient.getInstance().loadVHXVideoInfo(id, new FetchListener<VHXVideoInfo>() {
            public void onSuccess(VHXVideoInfo result) { info.complete(result); }
            public void onFailure(Throwable throwable) { info.completeExceptionally(throwable); }
        });
        return info.get(10, TimeUnit.SECONDS);
    }

    private void load(long id) throws Exception {
        load(info(id));
    }

    private void load(VHXVideoInfo info) {
        // The casts select the overload that takes a PlaybackInfoFactory and a LiveEventListener;
        // the factory is null, and each event is appended to events.
        manager = VHXLiveStreamManagerKt.loadVHXLiveVideo(player, info, (PlaybackInfoFactory) null, (LiveEventListener) events::add);
    }

    /** Runs the main looper until the condition holds, for at most maxMs of real time (the task sleeps for real). */
    private boolean runUntil(BooleanSupplier condition, long maxMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + maxMs; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            // Advances the main looper's clock by 10 ms so that due tasks run, then sleeps so that
            // other threads can make progress.
            ShadowLooper.idleMainLooper(10, MILLISECONDS);
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition met on the last pass or at the deadline
        // still counts.
        return condition.getAsBoolean();
    }

    /** Waits for the first event of the type. */
    private <T> T await(Class<T> type, long maxMs) throws InterruptedException {
        // The failure message names the awaited type; the next line returns the earliest matching
        // event, even if later ones followed it.
        assertTrue(type.getSimpleName(), runUntil(() -> events.stream().anyMatch(type::isInstance), maxMs));
        return events.stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    @Test
    public void startedStreamIsReadyAndPlays() throws Exception {
        load(201);
        await(VHXLiveStreamManager.LiveEvent.Ready.class, 1000);
        assertTrue(runUntil(player::isPlaying, 5000));
        assertEquals(201, player.getPlaybackInfo().getVideoId());
    }

    @Test
    public void streamThatHasNotStartedIsPolledUntilItStarts() throws Exception {
        load(202);
        await(VHXLiveStreamManager.LiveEvent.NotStarted.class, 1000);
        // The longer limit leaves time for polling to see the stream start after NotStarted.
        await(VHXLiveStreamManager.LiveEvent.Ready.class, 12000);
        assertTrue(runUntil(player::isPlaying, 5000));
    }

    @Test
    public void endedStreamWithoutFilesHasNoFile() throws Exception {
        load(203);
        VHXLiveStreamManager.LiveEvent.NoFileFound event = await(VHXLiveStreamManager.LiveEvent.NoFileFound.class, 1000);
        assertEquals(VHXVideoInfo.LiveStatus.ENDED, event.getLiveStatus());
    }

    @Test
    public void finishingAnEndedStreamEndsItAndAStartedOneDisconnects() throws Exception {
        load(204);
        await(VHXLiveStreamManager.LiveEvent.Ended.class, 8000);
        // Destroyed here because load replaces the field, and teardown destroys only the last
        // manager.
        manager.destroy();
        load(201);
        await(VHXLiveStreamManager.LiveEvent.Disconnected.class, 8000);
    }

    @Test
    public void playerErrorOnAStartedStreamIsReported() throws Exception {
        load(205);
        VHXLiveStreamManager.LiveEvent.PlaybackError event = await(VHXLiveStreamManager.LiveEvent.PlaybackError.class, 5000);
        assertEquals(VHXVideoInfo.LiveStatus.STARTED, event.getLiveStatus());
    }

    @Test
    public void pollingThatKeepsFailingHasNoFile() throws Exception {
        VHXVideoInfo notStarted = info(202);
        // The info was fetched while the server was up, so the load works but later polls cannot
        // reach the server; the error is expected to wrap an IOException.
        server.stop();
        load(notStarted);
        await(VHXLiveStreamManager.LiveEvent.NotStarted.class, 1000);
        VHXLiveStreamManager.LiveEvent.NoFileFound event = await(VHXLiveStreamManager.LiveEvent.NoFileFound.class, 15000);
        assertTrue(((VHXLiveStreamPlaybackFailedException) event.getError()).getThrowable() instanceof IOException);
    }
}
