/*
 * Stand-in for com.facebook.GraphResponse of the Facebook Android SDK (sign-in client not part of
 * this build): the answer of the Graph service to a GraphRequest.
 */
package com.facebook;

public class GraphResponse {
}
