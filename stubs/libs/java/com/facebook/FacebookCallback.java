/*
 * Stand-in for com.facebook.FacebookCallback of the Facebook Android SDK (sign-in client not part
 * of this build): the outcome of a Facebook operation such as a sign-in.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
