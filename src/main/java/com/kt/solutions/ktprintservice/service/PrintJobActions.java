/*
 * Guarded state changes on an Android PrintJob. Each method checks the job's current state first,
 * so calling it again, or after the job has moved on, leaves the job untouched. Each returns
 * Kotlin's Unit as an Object, so it can serve as the result of a Kotlin function that returns
 * Unit.
 */
package com.kt.solutions.ktprintservice.service;

import android.printservice.PrintJob;

import kotlin.Unit;

/**
 * The PrintJob state changes PrintJobManager makes on the main thread. (Not named after the
 * enqueue lambda JobAction was taken from: the Kotlin compiler gives that name to its own class.)
 */
public final class PrintJobActions {
    private PrintJobActions() { }

    /** Starts a queued job. */
    public static Object startJob(PrintJob job) {
        if (job.isQueued()) job.start();
        return Unit.INSTANCE;
    }

    /** Completes the job unless it has already been cancelled or completed. */
    public static Object completeJob(PrintJob job) {
        // A job that was cancelled while printing keeps its cancelled state rather than being
        // marked complete.
        if (!job.isCancelled() && !job.isCompleted()) job.complete();
        return Unit.INSTANCE;
    }

    /** Cancels the job unless it is already cancelled. */
    public static Object cancelJob(PrintJob job) {
        if (!job.isCancelled()) job.cancel();
        return Unit.INSTANCE;
    }
}
