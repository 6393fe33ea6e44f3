/*
 * Listener with two calls, one carrying a boxed Boolean result and one signalling completion.
 */
package com.syvofen.symphony.callbacks;

public interface ResultCallback {
    void onResult(Boolean result);

    void onComplete();
}
