package com.sollario.utilities;

/**
 * Shared callback interfaces.
 */
public class Listeners {

    /**
     * Reports the end of an asynchronous task: complete() on success, failed() otherwise.
     */
    public interface CompleteFailedListener {
        void complete();

        void failed();
    }
}
