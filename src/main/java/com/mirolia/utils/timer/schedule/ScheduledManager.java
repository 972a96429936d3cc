/*
 * A lazily created singleton keeps a map from trigger name to its pending future; scheduling a
 * name cancels any earlier future for it, and each task removes its own entry before running its
 * job. All map access holds the manager's lock, while jobs run outside it on a two-thread daemon
 * pool.
 */
package com.mirolia.utils.timer.schedule;

import android.util.Log;

import com.mirolia.utils.timer.trigger.Trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs each trigger once at its time on a timer thread; one pending trigger per name.
 */
public class ScheduledManager {
    private static ScheduledManager instance = null;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "ScheduledManager");
        // Daemon threads do not keep the process alive for jobs still pending.
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, ScheduledFuture<?>> pending = new HashMap<>();

    public static synchronized ScheduledManager getInstance() {
        if (instance == null) {
            instance = new ScheduledManager();
        }
        return instance;
    }

    public synchronized void schedule(final Trigger trigger) {
        cancel(trigger.getName());
        // Example: a trigger 3000 ms ahead gives delay 3000; a past time gives a negative delay,
        // clamped to 0 below, so it runs at once.
        long delay = trigger.getTime().getTime() - System.currentTimeMillis();
        // The one-element array lets the task see its own future. schedule holds the lock until
        // the put, so a task that fires at once blocks on the lock until both self[0] and the map
        // entry are set.
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = executor.schedule(() -> {
            synchronized (ScheduledManager.this) {
                // A trigger that was replaced or cancelled after its task started finds another
                // future or none and does nothing.
                if (pending.get(trigger.getName()) != self[0]) {
                    return;
                }
                pending.remove(trigger.getName());
            }
            try {
                trigger.getJob().execute(trigger);
            } catch (Exception e) {
                Log.e("ScheduledManager", "job " + trigger.getName() + " err", e);
            }
        }, Math.max(delay, 0), TimeUnit.MILLISECONDS);
        pending.put(trigger.getName(), self[0]);
    }

    public synchronized void cancel(String name) {
        ScheduledFuture<?> future = pending.remove(name);
        if (future != null) {
            // cancel(false) lets a job already running finish; an unknown name does nothing.
            future.cancel(false);
        }
    }
}
