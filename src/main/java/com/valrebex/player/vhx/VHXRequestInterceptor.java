/*
 * OkHttp interceptor that adds a User-Agent and authentication headers to every VHX request,
 * taking the credentials from the VHXClient singleton at call time. The API key takes precedence
 * over the access token. After a 401 response it retries once with a bearer token from the
 * TokenRefresher, and it copies any X-User-Id response header back into the client.
 */
package com.valrebex.player.vhx;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class VHXRequestInterceptor implements Interceptor {

    private static final String VHX_CUSTOMER_HEADER = "VHX-Customer";
    private static final String VHX_CLIENT_IP = "VHX-Client-IP";
    private static final String VHX_USER_ID_HEADER = "X-User-Id";

    private static final String ACCEPT_HEADER = "Accept";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String USER_AGENT_HEADER = "User-Agent";

    private static final String AUTH_TYPE_BASIC = "Basic";
    private static final String AUTH_TYPE_BEARER = "Bearer";
    private static final String ACCEPT_TYPE = "application/json";

    private static final int UNAUTHORIZED_STATUS_CODE = 401;

    private VHXClient.TokenRefresher tokenRefresher;

    VHXRequestInterceptor(VHXClient.TokenRefresher tokenRefresher) {
        this.tokenRefresher = tokenRefresher;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // The User-Agent value comes from the http.agent system property.
        Request request = originalRequest.newBuilder()
                .header(USER_AGENT_HEADER, System.getProperty("http.agent"))
                .build();

        // Read on each request, so a token changed through setAccessToken takes effect from the
        // next call.
        String key = VHXClient.getInstance().getApiKey();
        String token = VHXClient.getInstance().getAccessToken();

        Log.d("RequestInterceptor", String.format("Sending request on url: %s", request.url()));

        // Basic credentials are the key followed by a colon, Base64-encoded with NO_WRAP so the
        // header stays on one line. Only this branch adds Accept and VHX-Customer; with neither a
        // key nor a token, only the User-Agent is added.
        if (key != null) {
            // API key access via Basic authentication
            String authKey = key+":";
            String credentials = Base64.encodeToString(authKey.getBytes(), Base64.NO_WRAP);
            Request.Builder builder = request.newBuilder();
            builder.header(AUTHORIZATION_HEADER, AUTH_TYPE_BASIC + " " + credentials);
            builder.header(ACCEPT_HEADER, ACCEPT_TYPE);
            String customerUrl = VHXClient.getInstance().getVhxCustomerUrl();
            if (customerUrl != null){
                builder.header(VHX_CUSTOMER_HEADER, customerUrl);
            }
            String clientIp = VHXClient.getInstance().getVhxClientIp();
            if (clientIp != null){
                builder.header(VHX_CLIENT_IP, clientIp);
            }
            request = builder.build();
        } else if (token != null) {
            // Access token via Bearer authentication
            Request.Builder builder = request.newBuilder();
            // Bearer mode adds the client IP but neither Accept nor the customer header.
            builder.header(AUTHORIZATION_HEADER, AUTH_TYPE_BEARER + " " + token);
            String clientIp = VHXClient.getInstance().getVhxClientIp();
            if (clientIp != null){
                builder.header(VHX_CLIENT_IP, clientIp);
            }
            request = builder.build();
        }

        Response response = chain.proceed(request);

        // There is at most one retry, and a second 401 is returned unchanged. The retry always
        // uses Bearer, replacing a Basic header if the key branch ran.
        if (response.code() == UNAUTHORIZED_STATUS_CODE && tokenRefresher != null) {
            // Token expired, attempt to refresh it
            try {
                String newToken = this.tokenRefresher.refreshToken();
                // OkHttp sends no new request while the 401 response is still open.
                response.close();

                Request.Builder builder = request.newBuilder();
                builder.header(AUTHORIZATION_HEADER, AUTH_TYPE_BEARER + " " + newToken);
                response = chain.proceed(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Read from whichever response is returned, including a retried one.
        String userId = response.header(VHX_USER_ID_HEADER, null);
        if (userId != null) {
            VHXClient.getInstance().setVhxUserId(userId);
        }
        return response;
    }
}
