package com.belrazo.binder.ui.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one bus on which page views tell their pager of touches, links and opened items.
 */
public class EventBus {
    private static final Bus instance = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return instance;
    }
}
