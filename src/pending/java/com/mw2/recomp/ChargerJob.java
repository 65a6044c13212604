package com.mw2.recomp;

import threads.BitMasks;

import core.PerfHealthAction;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import intrinsics.Intrinsics;

public final class ChargerJob extends JobService {
    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        Intrinsics.checkNotNullParameter(jobParameters, "parameters");
        PerfHealthAction action = new PerfHealthAction(this, 3, jobParameters);
        Context applicationContext = getApplicationContext();
        String string = "game-update";
        BitMasks.startThread(false, string, new PerfHealthAction(applicationContext, 9, action), 23);
        // Returning true tells the scheduler the work continues on another thread. The job stays
        // active until jobFinished is called for these parameters.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        Intrinsics.checkNotNullParameter(jobParameters, "parameters");
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }
}
