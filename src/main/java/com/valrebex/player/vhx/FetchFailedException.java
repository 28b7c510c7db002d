package com.valrebex.player.vhx;

/**
 * Exception representing a failed fetch from VHX API. Represents a generic server error of some sort.
 */
class FetchFailedException extends Exception {

    /**
     * The message carries the server's response text for the listener.
     */
    public FetchFailedException(final String message) {
        super(message);
    }
}
