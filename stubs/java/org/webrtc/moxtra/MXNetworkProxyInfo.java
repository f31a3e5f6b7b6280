// Stand-in for the vendor WebRTC audio engine's proxy settings (org.webrtc.moxtra); no proxy.
package org.webrtc.moxtra;

public class MXNetworkProxyInfo {
}
