package com.fenranex.aconyx.mc.view;

import android.content.Intent;

import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.MCActivitySelector;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** J01: the launcher hands off to MCActivitySelector, which routes by the app's state. */
public class LaunchTest extends AppTestBase {

    /** Runs ActivitySplash's hand-off and the selector; returns the screen the selector opened. */
    static Intent launch(AppTestBase t) throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        splash.mThread.join(5000);
        idle();
        Intent toSelector = t.nextStarted();
        assertEquals(MCActivitySelector.class.getName(), toSelector.getComponent().getClassName());
        Robolectric.buildActivity(MCActivitySelector.class, toSelector).setup();
        return t.nextStarted();
    }

    @Test
    public void unconfiguredAppOpensConfiguration() throws Exception {
        assertEquals(MCConfigApp.class.getName(), launch(this).getComponent().getClassName());
    }
}
