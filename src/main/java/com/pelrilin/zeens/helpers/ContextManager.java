/*
 * Eagerly created holder for an application Context and an Application, which other helpers reach
 * from anywhere. Both must be set through the setters first, because each getter throws a
 * RuntimeException while its field is null.
 */
package com.pelrilin.zeens.helpers;

import android.app.Application;
import android.content.Context;

public final class ContextManager {
    private Context applicationContext;
    private Application application;

    private static ContextManager instance = new ContextManager();

    /**
     * Private, so the static instance above is the only one.
     */
    private ContextManager(){

    }

    public final static ContextManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.applicationContext = context;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Context getContext(){
        if (this.applicationContext != null){
            return this.applicationContext;
        }else{
            throw new RuntimeException("ContextManager context hasn't been initialised !");
        }
    }

    public Application getApplication(){
        if (this.application != null){
            return this.application;
        }else{
            throw new RuntimeException("Application context hasn't been initialised !");
        }
    }

}
