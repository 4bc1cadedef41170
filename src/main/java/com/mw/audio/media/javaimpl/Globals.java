/*
 * Process-wide switches that the audio source and sink read to control echo cancellation.
 */
package com.mw.audio.media.javaimpl;

public class Globals {
    static public boolean isAecOn = true;

    static public boolean forceAecOff = false;
}
