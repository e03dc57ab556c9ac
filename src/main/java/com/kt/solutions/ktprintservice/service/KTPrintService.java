/*
 * Entry point for the Android print service: it wires the shared printer store and a job manager
 * together and hands framework callbacks to them. onCreate must run first, because it builds the
 * store and then the job manager from it, and every later callback throws if its field was not
 * set. Discovery sessions get the store and job callbacks go to the manager. Connect and
 * disconnect write a service_connected flag into the store's preferences before persisting.
 */
package com.kt.solutions.ktprintservice.service;

import android.content.Context;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import unnamed.ObjectUtils;
import unnamed.PrinterStore;

public final class KTPrintService extends PrintService {
    private PrintJobManager jobs;
    private PrinterStore store;

    @Override
    public void onConnected() {
        // The method cannot continue past this guard without a store, since either statement in it
        // throws.
        PrinterStore store = this.store;
        if (store == null) {
            ObjectUtils.throwUninitialized("store");
            throw null;
        }
        store.prefs.edit().putBoolean("service_connected", true).apply();
        store.persist();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.store = PrinterStore.getInstance(this);
        // The manager gets the application context, not the service itself.
        Context applicationContext = this.getApplicationContext();
        applicationContext.getClass();
        PrinterStore store = this.store;
        if (store == null) {
            ObjectUtils.throwUninitialized("store");
            throw null;
        }
        this.jobs = new PrintJobManager(applicationContext, store);
    }

    @Override
    public PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        PrinterStore store = this.store;
        if (store == null) {
            ObjectUtils.throwUninitialized("store");
            throw null;
        }
        return new KTPrinterDiscoverySession(this, store);
    }

    @Override
    public void onDestroy() {
        PrintJobManager jobs = this.jobs;
        if (jobs == null) {
            ObjectUtils.throwUninitialized("jobs");
            throw null;
        }
        // Jobs are shut down before the framework tears down the service.
        jobs.shutdown();
        super.onDestroy();
    }

    @Override
    public void onDisconnected() {
        PrinterStore store = this.store;
        if (store == null) {
            ObjectUtils.throwUninitialized("store");
            throw null;
        }
        store.prefs.edit().putBoolean("service_connected", false).apply();
        store.persist();
    }

    @Override
    public void onPrintJobQueued(PrintJob printJob) {
        printJob.getClass();
        PrintJobManager jobManager = this.jobs;
        if (jobManager == null) {
            ObjectUtils.throwUninitialized("jobs");
            throw null;
        }
        jobManager.enqueue(printJob);
    }

    @Override
    public void onRequestCancelPrintJob(PrintJob printJob) {
        printJob.getClass();
        PrintJobManager jobManager = this.jobs;
        if (jobManager == null) {
            ObjectUtils.throwUninitialized("jobs");
            throw null;
        }
        jobManager.cancel(printJob);
    }
}
