/*
 * Mutable counters the watchdog updates once per sampled frame, starting in WATCHING with every
 * count zero; summary() joins them into a single log line.
 */
package app.core;

import R.PictureState;

/** The watchdog's count of the samples of a run's first frames (PollingTask kind 3). */
public final class PictureProbe {
    public PictureState state = PictureState.WATCHING;
    /** The frame number last sampled; a frame is sampled once. */
    public int lastFrame;
    public int flatSamples;
    public int speckleSamples;
    /** Picture samples in a row. */
    public int pictureStreak;
    /** Samples counted, idle ones left out. */
    public int samples;

    /** The counts for the log. */
    public String summary() {
        // E.g. 12, 3, 1 and 8 give "12 samples: 3 flat, 1 speckle, the last 8 a picture".
        return samples + " samples: " + flatSamples + " flat, " + speckleSamples + " speckle, the last "
                + pictureStreak + " a picture";
    }
}
