/*
 * Executor task that calls DataSharingClient.connect, so the socket is created off the thread that
 * called init.
 */
package com.belrazo.binder.desktopshare;

import com.belrazo.binder.net.Task;

class InitSocketTask extends Task {
    final DataSharingClient owner;

    InitSocketTask(DataSharingClient owner, String event) {
        super(event);
        this.owner = owner;
    }

    @Override
    public void perform() {
        owner.connect();
    }
}
