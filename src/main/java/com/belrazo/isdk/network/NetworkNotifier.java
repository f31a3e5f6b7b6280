package com.belrazo.isdk.network;

import java.util.Observable;

/**
 * Tells its observers (the SDK instances) of network type changes.
 */
public class NetworkNotifier extends Observable {
    private static final NetworkNotifier instance = new NetworkNotifier();

    public static NetworkNotifier getInstance() {
        return instance;
    }
}
