/*
 * Stand-in for com.github.jorgecastillo.listener.OnStateChangeListener of FillableLoaders (not
 * served by any registry): told of each state of a FillableLoader (see its state constants).
 */
package com.github.jorgecastillo.listener;

public interface OnStateChangeListener {
    void onStateChange(int state);
}
