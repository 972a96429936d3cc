/*
 * Immutable holder read by ScheduledManager; the name is the key that lets a newer trigger of the
 * same name replace a pending one.
 */
package com.mirolia.utils.timer.trigger;

import com.mirolia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * A named job and the time it runs at.
 */
public abstract class Trigger {
    private final String name;
    private final Date time;
    private final Job job;

    protected Trigger(String name, Date time, Job job) {
        this.name = name;
        this.time = time;
        this.job = job;
    }

    public String getName() {
        return name;
    }

    public Date getTime() {
        return time;
    }

    public Job getJob() {
        return job;
    }
}
