/*
 * At process start, rewrites the stored print history so every job still recorded as printing
 * becomes a failed job, then deletes whatever files remain in the cache's jobs folder. The history
 * rewrite happens under the store's lock, and persist is called after the lock is released and
 * only when at least one record changed.
 */
package com.kt.solutions.ktprintservice;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.CollectionUtils;
import unnamed.JobRecord;
import unnamed.JobStatus;
import unnamed.PrinterStore;

public final class KtApplication extends Application {
    
    @Override
    public final void onCreate() {
        super.onCreate();
        PrinterStore store = PrinterStore.getInstance(this);
        int interruptedCount = 0;
        // Reading, rewriting and saving history is done under store.lock, so other code taking the
        // same lock sees it as one step.
        synchronized (store.lock) {
            Iterable<JobRecord> records = store.history();
            ArrayList<JobRecord> updated = new ArrayList<JobRecord>(CollectionUtils.collectionSizeOrDefault(records));
            // Jobs still marked as printing were cut off by a restart; mark them failed instead of resending
            for (JobRecord jobRecord : records) {
                if (jobRecord.state == JobStatus.PRINTING) {
                    interruptedCount++;
                    jobRecord = JobRecord.copy(jobRecord, 0, JobStatus.FAILED, "Interrupted — outcome unknown, not resent to avoid a duplicate print", 31);
                }
                updated.add(jobRecord);
            }
            // With nothing interrupted the saved history is left untouched; otherwise the whole
            // list is written back, e.g. two interrupted jobs among ten records rewrite all ten.
            if (interruptedCount > 0) {
                SharedPreferences.Editor editor = store.prefs.edit();
                JSONArray array = new JSONArray();
                for (JobRecord record : updated) array.put(record.toJson());
                editor.putString("history", array.toString()).apply();
            }
        }
        if (interruptedCount > 0) store.persist();

        File[] leftoverJobFiles = new File(getCacheDir(), "jobs").listFiles();
        if (leftoverJobFiles != null) for (File file : leftoverJobFiles) file.delete();
    }
}
