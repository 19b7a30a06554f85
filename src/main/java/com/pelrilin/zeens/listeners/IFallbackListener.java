/*
 * Listener with two argument-free notifications, one for a fallback appearing and one for it
 * disappearing.
 */
package com.pelrilin.zeens.listeners;

public interface IFallbackListener
{
    void onFallbackAppear();

    void onFallbackDisappear();
}
