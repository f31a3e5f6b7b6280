package com.fenranex.aconyx.mc.view;

import android.app.Activity;
import android.content.Intent;

import com.fenranex.aconyx.mc.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** README's start command: launches the app as its host does and prints the screen it reaches. */
public class LaunchApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent next = LaunchTest.launch(this);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println(visibleText(screen.getWindow().getDecorView()));
    }
}
