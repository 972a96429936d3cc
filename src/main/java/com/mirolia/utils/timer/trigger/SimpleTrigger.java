/*
 * Concrete Trigger with no extra behaviour; its time alone decides when ScheduledManager runs the
 * job.
 */
package com.mirolia.utils.timer.trigger;

import com.mirolia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * Runs its job once, at the given time.
 */
public class SimpleTrigger extends Trigger {
    public SimpleTrigger(String name, Date time, Job job) {
        super(name, time, job);
    }
}
