/*
 * Lets a view receive the presenter of type T that drives it.
 */
package com.fenranex.aconyx.mc.view.workflow;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
