/*
 * Single-method listener that reports a chosen position as an int index.
 */
package com.syvofen.symphony.callbacks;

public interface IndexCallback {
    void onIndexSelected(int index);
}
