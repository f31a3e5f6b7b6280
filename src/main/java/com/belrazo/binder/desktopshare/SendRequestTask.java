/*
 * Executor task that serializes one DsData request with toByteArray and sends it over the socket
 * it captured at creation; when that socket is null, nothing is sent.
 */
package com.belrazo.binder.desktopshare;

import com.belrazo.binder.net.ClientSocket;
import com.belrazo.binder.net.Task;

class SendRequestTask extends Task {
    final DataSharingClient owner;
    final ClientSocket socket;
    final DsProto.DsData request;

    SendRequestTask(DataSharingClient owner, String event, ClientSocket socket, DsProto.DsData request) {
        super(event);
        this.owner = owner;
        this.socket = socket;
        this.request = request;
    }

    @Override
    public void perform() {
        if (socket != null) {
            socket.send(request.toByteArray());
        }
    }
}
