/*
 * Adapts AsyncTask so subclasses only implement backgroundFunction, run off the main thread, and
 * postFunction, run afterwards on the main thread; doInBackground always returns null, so
 * postFunction receives null.
 */
package com.pelrilin.zeens.utils;

import android.os.AsyncTask;

public abstract class AsyncTaskBase extends AsyncTask
{
    public interface AsyncResponse {
        void processFinish(Object output);
    }

    abstract public void backgroundFunction();

    abstract public void postFunction(Object o);

    @Override
    protected Object doInBackground(Object... objects) {

        backgroundFunction();

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        postFunction(o);
    }
}
