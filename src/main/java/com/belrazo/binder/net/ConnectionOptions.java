package com.belrazo.binder.net;

/**
 * Connection settings (proxy) handed to a network client.
 */
public interface ConnectionOptions {
}
