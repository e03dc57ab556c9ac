/*
 * Wraps one framework print job call so it runs only when produce is invoked: kind 0 starts the
 * job, 1 completes it, and any other value cancels it.
 */
package com.kt.solutions.ktprintservice.service;

import android.printservice.PrintJob;

import unnamed.Producer;

public final class JobAction implements Producer {
    public final int kind;
    public final PrintJob job;

    public JobAction(PrintJob job, int kind) {
        this.kind = kind;
        this.job = job;
    }

    @Override
    public final Object produce() {
        switch (kind) {
            case 0: return PrintJobActions.startJob(job);
            case 1: return PrintJobActions.completeJob(job);
            default: return PrintJobActions.cancelJob(job);
        }
    }
}
