/*
 * Declares the start call through which a presenter begins its work.
 */
package com.fenranex.aconyx.mc.view.workflow;

public interface BasePresenter {

    void start();
}
