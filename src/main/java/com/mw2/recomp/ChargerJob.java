/*
 * Job service whose onStartJob wraps the job parameters in a PerfHealthAction (kind 3) and runs
 * it, wrapped again as kind 9, on a new non-daemon "game-update" thread. Returning true marks the
 * job as still running. onStopJob returns false, which asks for no reschedule.
 */
package com.mw2.recomp;

import kotlin.concurrent.ThreadsKt;

import core.PerfHealthAction;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ChargerJob extends JobService {
    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        Intrinsics.checkNotNullParameter(jobParameters, "parameters");
        PerfHealthAction action = new PerfHealthAction(this, 3, jobParameters);
        Context applicationContext = getApplicationContext();
        String string = "game-update";
        ThreadsKt.thread(true, false, null, string, -1, new PerfHealthAction(applicationContext, 9, action));
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        Intrinsics.checkNotNullParameter(jobParameters, "parameters");
        return false;
    }
}
