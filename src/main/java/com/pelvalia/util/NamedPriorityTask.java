package com.pelvalia.util;

import android.os.AsyncTask;

/**
 * AsyncTask that names its worker thread and sets its priority before running.
 */
public abstract class NamedPriorityTask extends AsyncTask<Object, Object, Object> {

    private int priority = Thread.NORM_PRIORITY;

    /**
     * Final so every subclass gets the naming and priority setup before runTask. Priority is set
     * on every run, resetting whatever a previous task left on a reused pool thread. The name
     * changes only when getThreadName is non-null.
     */
    @Override
    final protected Object doInBackground(Object... params) {
        final Thread currentThread = Thread.currentThread();
        
        if (getThreadName() != null) {
            currentThread.setName(getThreadName());
        }
        currentThread.setPriority(priority);
        
        return runTask(params);
    }
    
    /**
     * Executed in the current thread with the configured priority.
     */
    protected abstract Object runTask(Object... params);
    
    /**
     * Thread name, or null to keep the current one.
     */
    protected abstract String getThreadName();
}
