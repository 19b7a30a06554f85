/*
 * Static helpers that turn a string into a java.net.URL, printing a MalformedURLException instead
 * of throwing it.
 */
package com.pelrilin.zeens.server.webservices.abstr;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * API: useful and common webservices
 */

public class WebServices {

    /**
     * Always returns a one-element array; its element stays null when the string is not a valid
     * URL.
     */
    public static URL[] urlsFromString(String url) {
        URL[] urlArray = new URL[1];
        URL urlToRequest = null;
        try {
            urlToRequest = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (null != urlToRequest) {
            urlArray[0] = urlToRequest;
        }

        return urlArray;
    }

    /**
     * Returns null for a malformed string.
     */
    public static URL urlFromString(String url) {
        URL urlToRequest = null;
        try {
            urlToRequest = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return urlToRequest;
    }
}
