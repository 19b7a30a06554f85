package com.pelrilin.zeens.exceptions;

/**
 * Thrown when the server answers with an HTTP status the app does not handle; the status is kept
 * so callers can tell client errors (4xx and above) from the others.
 */
public class InternetException extends Exception {

    private final int responseCode;

    public InternetException(String message, int responseCode) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
