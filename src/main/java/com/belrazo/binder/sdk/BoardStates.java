/*
 * Declares a three-value State enum: NONE, READY and UPTODATE, in that ordinal order.
 */
package com.belrazo.binder.sdk;

public class BoardStates {
    public enum State {NONE, READY, UPTODATE}
}
