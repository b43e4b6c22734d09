/*
 * Holds a timestamp, priority and label. The constructor takes the timestamp before the priority.
 */
package com.bradatro.h2mgc.event;

public class TaskEvent {
    public int priority=0;
    public long timestamp=0;
    public String label="";
    public TaskEvent(long timestamp,int priority, String label) {
        this.priority=priority;
        this.timestamp=timestamp;
        this.label=label;
    }
}
