// Stand-in for the SlidingMenu library's SlidingAppCompatActivity: a AppCompatActivity whose content sits in a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AppCompatActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingAppCompatActivity extends AppCompatActivity {
    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) slidingMenu = new SlidingMenu(this);
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu().getContent(), false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSlidingMenu().setContent(view, params);
        // Attaches the menu as soon as content is set, and never checks that setBehindContentView
        // was called; the SlidingMenu library attaches it in onPostCreate and throws
        // IllegalStateException there when either view is missing.
        if (slidingMenu.getParent() == null) super.setContentView(slidingMenu);
    }

    public void setBehindContentView(int layoutResID) { getSlidingMenu().setMenu(layoutResID); }

    /** The action bar never slides here: only the content frame moves. */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) { }

    public void toggle() { getSlidingMenu().toggle(); }

    public void showMenu() { getSlidingMenu().showMenu(); }

    public void showContent() { getSlidingMenu().showContent(); }

    public void showSecondaryMenu() { getSlidingMenu().showSecondaryMenu(); }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getSlidingMenu().isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
