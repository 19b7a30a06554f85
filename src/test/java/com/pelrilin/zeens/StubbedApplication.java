package com.pelrilin.zeens;

import android.content.Context;

import com.pelrilin.zeens.app.application.ZeensApplication;

import stubserver.StubServer;

/**
 * The app's own Application for tests: before it starts, it starts stubs/server in-process and
 * points the app's own setting (SharedPreferences "config", key "host") at it.
 */
public class StubbedApplication extends ZeensApplication {

    public static StubServer server;

    @Override
    public void onCreate() {
        try {
            server = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("host", server.url()).commit();
        super.onCreate();
    }
}
