/*
 * Stand-in for com.google.android.gms.appindexing.AppIndexApi of Play services app indexing (not
 * served by any registry): marks the start and the end of a user action to index.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {
    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
