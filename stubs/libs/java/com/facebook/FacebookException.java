/*
 * Stand-in for com.facebook.FacebookException of the Facebook Android SDK (sign-in client not
 * part of this build): the error a FacebookCallback receives.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
