/*
 * Meeting variant of BinderPager. It supplies the meeting presenter and ties the pager's bus hooks
 * to the EventBus singleton, so events posted there reach the base pager's handling.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.bus.BusEvent;
import com.belrazo.binder.ui.bus.EventBus;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.meetsdk.annotation.MeetPagerPresenterImpl;
import com.squareup.otto.Subscribe;

public class MeetBinderPager extends BinderPager {

    public MeetBinderPager(Context context) {
        super(context);
    }

    public MeetBinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createPresenter() {
        presenter = new MeetPagerPresenterImpl();
    }

    @Override
    protected void registerBus() {
        EventBus.getInstance().register(this);
    }

    @Override
    protected void unregisterBus() {
        EventBus.getInstance().unregister(this);
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(BusEvent busEvent) {
        super.onSubscribeEvent(busEvent);
    }
}
