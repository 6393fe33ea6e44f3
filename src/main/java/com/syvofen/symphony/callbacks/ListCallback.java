/*
 * Listener that receives either a named ArrayList of Song2 entries or a separate empty signal.
 */
package com.syvofen.symphony.callbacks;

import com.syvofen.symphony.models.Song2;

import java.util.ArrayList;

public interface ListCallback {
    void onLoaded(String name, ArrayList<Song2> arrayList);

    void onEmpty();
}
