/*
 * Declares one no-argument callback, onDestroyActivity, that implementing classes must provide.
 */
package com.aldedex.base;

public interface IShowFragmentActivityView {
    void onDestroyActivity();
}
