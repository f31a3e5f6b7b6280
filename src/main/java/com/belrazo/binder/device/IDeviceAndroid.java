package com.belrazo.binder.device;

import com.belrazo.binder.net.ConnectionOptions;

/**
 * The device's connection settings.
 */
public interface IDeviceAndroid extends ConnectionOptions {
}
