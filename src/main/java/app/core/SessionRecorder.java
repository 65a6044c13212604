/*
 * Decides once, at construction, whether a run is recorded, marked as played, or neither, and
 * holds the tick and thermal counters the polling task updates. Both choices need a report URL.
 * Recording also needs LogQueueStore's switch, and marking needs the "perf" pref "choice" still at
 * 0.
 */
package app.core;

import android.content.Context;
import android.os.PowerManager;

import com.mw2.recomp.GameActivity;

import R.GamePrefs;
import R.LogQueueStore;
import R.LogSharer;
import core.GameVariant;

/**
 * One game run's statistics (PollingTask kind 3 does the ticks): with the player's consent it
 * rewrites current.txt every 10 s; before the player was asked, it leaves the "played" marker
 * after a minute of play, so that the home screen asks.
 */
public final class SessionRecorder {
    public final GameActivity activity;
    public final GamePrefs prefs;
    public final GameVariant mode;
    public final PowerManager powerManager;
    /** The player agreed to send statistics. */
    public final boolean recording;
    /** The player was not asked yet. */
    public final boolean markPlayed;
    /** The game the statistics are of; null when nothing is recorded or marked. */
    public final String gameId;
    /** Poll ticks of 500 ms so far. */
    public int ticks;
    /** The highest thermal status seen (PowerManager.THERMAL_STATUS_*). */
    public int peakThermal;

    public SessionRecorder(GameActivity activity, GameVariant mode) {
        this.activity = activity;
        this.prefs = activity.prefs;
        this.mode = mode;
        this.powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A build that sends no statistics neither records nor asks.
        boolean sends = LogQueueStore.getReportUrl() != null;
        // Recording and marking can both be true, for a player who enabled sending before the home
        // screen asked.
        this.recording = sends && LogQueueStore.isEnabled(activity);
        // Any stored choice other than 0 means the player was already asked, so no marker is left.
        this.markPlayed = sends && activity.getSharedPreferences("perf", Context.MODE_PRIVATE).getInt("choice", 0) == 0;
        // Read only when one of the two is on; otherwise LogSharer is not consulted at all.
        this.gameId = recording || markPlayed ? (String) LogSharer.gameInfo.getFirst() : null;
    }
}
