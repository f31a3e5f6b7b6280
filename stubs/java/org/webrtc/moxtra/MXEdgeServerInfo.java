// Stand-in for the vendor WebRTC audio engine's edge server entry (org.webrtc.moxtra).
package org.webrtc.moxtra;

public class MXEdgeServerInfo {
    public String avaiabilityZone, serverAddr;
    public int udpPort, tcpPort;
}
