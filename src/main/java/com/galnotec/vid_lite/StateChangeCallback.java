/*
 * Callback that reports a new on or off state as a boolean.
 */
package com.galnotec.vid_lite;

interface StateChangeCallback {
    void onStateChanged(boolean state);
}
