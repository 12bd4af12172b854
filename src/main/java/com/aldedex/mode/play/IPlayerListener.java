/*
 * Callbacks a player uses to report a finished clip's key or an error.
 */
package com.aldedex.mode.play;

public interface IPlayerListener {
    void onCompletion(String str);

    void onError(int what, String str);
}
