/*
 * Process-wide VHX API client, held in a static instance that the init methods create and that
 * VHXRequestInterceptor reads on every request for the API key, access token, customer URL and
 * client IP. An init method must run before any request, because the interceptor dereferences
 * getInstance() without a null check. Video info is fetched asynchronously, and the result is
 * posted to a listener through a Handler. refreshUrl fetches a video's file list synchronously,
 * records the session id header for that video, and returns the URL of the matching quality.
 */
package com.valrebex.player.vhx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.valrebex.player.vhx.model.VHXVideoInfo;
import com.valrebex.player.vhx.model.VHXVideoQuality;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VHXClient {

    private String baseUrl;
    private String accessToken;
    private String apiKey;
    private String vhxCustomerId = null;
    private String vhxClientIp = null;
    private String vhxUserId = null;
    /**
     * Session ids keyed by VHX video id, filled by refreshUrl from the session header or by
     * setSessionId.
     */
    private final HashMap<Long, String> sessionIdMap = new HashMap<>();
    private VHXApiService vhxApiService;
    /**
     * Default thread for delivering video info results when the caller passes no Handler.
     */
    private Handler backgroundHandler;

    private static final String ADS_ENABLED_HEADER = "X-Ads-Enabled";
    private static final String ADS_ENABLED_TRUE = "1";
    private static final String VHX_SESSION_ID_HEADER = "X-Authorization-Token";
    private static final String CUSTOMERS = "/customers/";

    // The vhx.production.server setting points the production server at another machine.
    private static final String PRODUCTION_SERVER = System.getProperty("vhx.production.server", "https://api.vhx.tv");
    private static final String QA_SERVER = "https://api.vhxqa1.com";

    /**
     * Called by the interceptor after a 401 response to obtain a new bearer token; a null
     * refresher disables that retry.
     */
    public interface TokenRefresher {
        String refreshToken();
    }

    /**
     * Re-initialising replaces the whole object, so the customer id, user id, client IP and
     * session ids of the previous instance are lost.
     */
    private static VHXClient instance;

    public static void initWithApiKey(final Context context, final String apiKey, final boolean prod) {
        initWithApiKey(apiKey, prod);
    }

    public static void initWithApiKey(final String apiKey, final boolean prod) {
        String baseUrl = prod ? PRODUCTION_SERVER : QA_SERVER;
        initWithApiKey(apiKey, baseUrl);
    }

    public static void initWithApiKey(final Context context, final String apiKey, final String baseUrl) {
        initWithApiKey(apiKey, baseUrl);
    }

    /**
     * When an instance already exists, equals is called on the arguments, so a null apiKey or
     * baseUrl throws here. The new instance leaves accessToken null, so the interceptor uses Basic
     * authentication for it.
     */
    public static void initWithApiKey(final String apiKey, final String baseUrl) {
        // Only change if we don't have one with the same apiKey and baseUrl
        if (instance == null || !apiKey.equals(instance.apiKey) || !baseUrl.equals(instance.getBaseUrl())) {
            instance = new VHXClient(baseUrl);
            instance.apiKey = apiKey;
        }
    }

    public static void initWithAccessToken(final String accessToken, final boolean prod, TokenRefresher tokenRefresher) {
        String baseUrl = prod ? PRODUCTION_SERVER : QA_SERVER;
        initWithAccessToken(accessToken, baseUrl, tokenRefresher);
    }

    public static void initWithAccessToken(String accessToken, String baseUrl, TokenRefresher tokenRefresher) {
        // Only change if we don't have one with the same accessToken and baseUrl
        if (instance == null || !accessToken.equals(instance.getAccessToken()) || !baseUrl.equals(instance.getBaseUrl())) {
            instance = new VHXClient(baseUrl, tokenRefresher);
            instance.accessToken = accessToken;
        }
    }

    public static VHXClient getInstance() {
        return instance;
    }

    private VHXClient(String baseUrl) {
        this(baseUrl, null);
    }

    /**
     * Every new instance starts its own HandlerThread, whose looper backs backgroundHandler.
     */
    private VHXClient(String baseUrl, TokenRefresher tokenRefresher) {
        this.baseUrl = baseUrl;

        vhxApiService = VHXApiClient.getApiService(baseUrl, tokenRefresher);

        HandlerThread handlerThread = new HandlerThread("BackgroundHandlerThread");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    public void loadVHXVideoInfo(final long vhxVideoId, final FetchListener<VHXVideoInfo> fetchListener) {
        loadVHXVideoInfo(vhxVideoId, fetchListener, null);
    }

    /**
     * Returns immediately. VideoInfoCallback later posts either onSuccess or onFailure to
     * resultHandler, or to backgroundHandler when resultHandler is null. Calling this again on the
     * same thread is harmless, because Looper.prepare runs only when the thread has no looper yet.
     */
    public void loadVHXVideoInfo(final long vhxVideoId, final FetchListener<VHXVideoInfo> fetchListener, final Handler resultHandler) {
        // Prepare a Looper if the calling thread doesn't have one yet
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Call<VHXVideoInfo> videoInfoCall = vhxApiService.fetchVideoInfo(vhxVideoId);
        videoInfoCall.enqueue(new VideoInfoCallback(fetchListener, resultHandler));
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getVhxCustomerId() {
        return vhxCustomerId;
    }

    /**
     * Returns null until a customer id is set; with base URL B and customer id 42 it returns
     * B/customers/42, which the interceptor sends as the VHX-Customer header.
     */
    String getVhxCustomerUrl() {
        String url = null;
        if (vhxCustomerId != null) {
            url = getBaseUrl() + CUSTOMERS + vhxCustomerId;
        }
        return url;
    }

    public String getVhxClientIp() {
        return vhxClientIp;
    }

    public void setVhxClientIp(String vhxClientIp) {
        this.vhxClientIp = vhxClientIp;
    }

    public void setVhxCustomerId(String vhxCustomerId) {
        this.vhxCustomerId = vhxCustomerId;
    }

    public String getVhxUserId() {
        return vhxUserId;
    }

    public void setVhxUserId(String vhxUserId) {
        this.vhxUserId = vhxUserId;
    }

    /**
     * Null for a video with no recorded session.
     */
    public String getSessionId(long contentId) { return sessionIdMap.get(contentId); }

    public void setSessionId(long contentId, String sessionId){
        sessionIdMap.put(contentId, sessionId);
    }

    /**
     * Synchronous call for refreshing the {@link VHXVideoQuality}'s source url.
     * Do not call from Main thread.
     *
     * @param quality to be refreshed
     * @return the refreshed source url and whether ads are enabled
     * @throws IOException if fails to obtain an Url.
     */
    public VideoQualityRefreshResponse refreshUrl(VHXVideoQuality quality) throws IOException, NullPointerException {
        Call<List<VHXVideoQuality>> call = vhxApiService.fetchVideoFiles(quality.getVhxId());
        // Blocks the calling thread until the response arrives; network errors surface as
        // IOException.
        Response<List<VHXVideoQuality>> response = call.execute();

        // The headers are read before the success check, so a session id is recorded even when the
        // response is an error. Ads count as enabled only when the header equals "1" exactly; a
        // missing header means false.
        String adsEnabledHeader = response.headers().get(ADS_ENABLED_HEADER);
        boolean adsEnabled = ADS_ENABLED_TRUE.equals(adsEnabledHeader);
        String sessionId = response.headers().get(VHX_SESSION_ID_HEADER);

        if (sessionId != null) {
            sessionIdMap.put(quality.getVhxId(), sessionId);
        }

        if (!response.isSuccessful()) {
            throw new IOException(response.errorBody().string());
        }

        List<VHXVideoQuality> videoFiles = response.body();
        if (videoFiles == null || videoFiles.isEmpty()) {
            throw new IOException("No video file was returned by the server");
        }

        // The first file that VHXVideoQuality.equals matches to the old quality supplies the URL.
        // If no file matches, the first file in the list is used, so the call never returns null
        // once the list is non-empty.
        for (VHXVideoQuality newFile : videoFiles) {
            if (quality.equals(newFile)) {
                return new VideoQualityRefreshResponse(newFile.getSourceUrl(), adsEnabled);
            }
        }
        return new VideoQualityRefreshResponse(videoFiles.get(0).getSourceUrl(), adsEnabled);
    }

    /**
     * Adapts Retrofit's callback to FetchListener and moves delivery onto the chosen Handler
     * thread.
     */
    private class VideoInfoCallback implements Callback<VHXVideoInfo> {

        private FetchListener<VHXVideoInfo> fetchListener;
        private Handler infoLoadingHandler;

        VideoInfoCallback(FetchListener<VHXVideoInfo> fetchListener, Handler resultHandler) {
            this.fetchListener = fetchListener;
            this.infoLoadingHandler = resultHandler == null ? backgroundHandler : resultHandler;
        }

        @Override
        public void onResponse(Call<VHXVideoInfo> call, Response<VHXVideoInfo> response) {
            final VHXVideoInfo vhxVideoInfo = response.body();
            // A non-null error body marks a non-2xx response. It is routed through onFailure, so
            // the listener receives a FetchFailedException carrying the HTTP status message.
            if (response.errorBody() != null) {
                onFailure(call, new FetchFailedException("Server response: " + response.message()));
                return;
            }
            // A successful response with an empty body reaches the listener as a
            // NullPointerException rather than as a success.
            if (vhxVideoInfo == null) {
                onFailure(call, new NullPointerException("VHXVideoInfo is null"));
                return;
            }

            // With no listener the result is discarded.
            if (fetchListener != null) {
                this.infoLoadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchListener.onSuccess(vhxVideoInfo);
                    }
                });
            }
        }

        @Override
        public void onFailure(Call<VHXVideoInfo> call, final Throwable throwable) {
            if (fetchListener != null) {
                this.infoLoadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchListener.onFailure(throwable);
                    }
                });
            }
        }
    }
}
