package com.valrebex.player.core;

/**
 * A video quality's url could not be fetched.
 */
public class FetchVideoQualityFailedException extends Exception {
    public FetchVideoQualityFailedException(Throwable cause) {
        // Takes the cause's message; a null cause throws a NullPointerException here.
        super(cause.getMessage(), cause);
    }
}
