package com.sollario.feedapp;

/**
 * Called by UserMetering when a page would go past the metering limit.
 */
public interface PageEventListener {

    void onEvent();

}
