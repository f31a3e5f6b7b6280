/*
 * Describes one message interval option: a numeric id, the interval as a string and a description
 * text. The values are set once in the constructor and have only getters, so an instance cannot
 * change after it is built.
 */
package com.fenranex.aconyx.mcf.userprofile;

public class MessageInterval {
    private int intervalId;
    private String interval;
    private String intervalDescription;

    public MessageInterval(int intervalId, String interval, String intervalDescription) {
        this.intervalId = intervalId;
        this.interval = interval;
        this.intervalDescription = intervalDescription;
    }

    public int getIntervalId() {
        return intervalId;
    }

    public String getInterval() {
        return interval;
    }

    public String getIntervalDescription() {
        return intervalDescription;
    }
}
