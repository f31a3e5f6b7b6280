/*
 * Callbacks for a SIP call being added, removed or changing status, and for registration results.
 */
package com.beldanix.vbyantisip;

import com.fenranex.aconyx.mcf.sip.SipCall;

public interface ISipServiceListener {

    public void onNewSipCallEvent(SipCall sc);
    public void onRemoveSipCallEvent(SipCall sc);
    public void onStatusSipCallEvent(SipCall sc);
    public void onRegistrationEvent(int status_code, String masquerade, int expires, String warning);

}
