package com.belrazo.binder.net;

/**
 * A unit of network work run by TaskExecutor; event names it in logs.
 */
public abstract class Task implements Runnable {
    protected final String event;

    public Task(String event) {
        this.event = event;
    }

    public abstract void perform();

    @Override
    public void run() {
        perform();
    }
}
