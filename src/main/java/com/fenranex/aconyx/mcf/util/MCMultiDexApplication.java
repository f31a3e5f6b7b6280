/*
 * Application subclass that takes its multidex setup from MultiDexApplication and adds nothing.
 */
package com.fenranex.aconyx.mcf.util;

import android.support.multidex.MultiDexApplication;

public class MCMultiDexApplication extends MultiDexApplication {
}
