package com.valrebex.player.vhx;

/**
 * Receives the outcome of an asynchronous VHX request.
 */
public interface FetchListener<T> {
    void onSuccess(T result);

    /**
     * Gets the cause when the request does not succeed.
     */
    void onFailure(Throwable throwable);
}
