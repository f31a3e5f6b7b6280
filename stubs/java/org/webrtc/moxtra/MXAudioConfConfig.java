// Stand-in for the vendor WebRTC audio engine's conference settings (org.webrtc.moxtra).
package org.webrtc.moxtra;

import java.util.ArrayList;
import java.util.List;

public class MXAudioConfConfig {
    public String meetId, token, serverAddr, rosterId, zone;
    public int udpPort, tcpPort;
    public final List<MXEdgeServerInfo> edgeServers = new ArrayList<>();

    public void addEdgeServer(MXEdgeServerInfo info) {
        edgeServers.add(info);
    }
}
