/*
 * Click listener with one callback taking a Publication and another taking a section given as a
 * plain String.
 */
package com.pelrilin.zeens.listeners;

import com.pelrilin.zeens.data.bean.Publication;

public interface OnAlertAdapterClickListener
{
    void onClickPublication(Publication pub);

    void onClickSection(String section);
}
