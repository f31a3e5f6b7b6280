package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.TagConversationFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

/**
 * This class use as show users conversation for particular tag
 */
public class MCTagConversationScreen extends BaseActivity {
    /**
     * Use for inflate UI
     */
    private TagConversationFragment tagConversationFragment;
    /**
     * Use to store tag name
     */
    private String mTagName;
    public static void actionViewTagConversations(Context context, String tagName) {
        Intent intent = new Intent(context, MCTagConversationScreen.class);
        // NEW_TASK lets this start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tag_name", tagName);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_conversation_screen);

        // Sets mTagName as a side effect; onPostCreate later reads it for the title.
        Bundle args = extractDataFromBundle(getIntent());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        tagConversationFragment = new TagConversationFragment();
        tagConversationFragment.setArguments(args);
        fragmentTransaction.replace(R.id.frag_message,tagConversationFragment);
        fragmentTransaction.commit();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The toolbar is set up in onPostCreate, after onCreate has stored mTagName. The layout's
        // toolbar starts gone: only this screen shows it, above the fragment's own.
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // For example, a label "Tag" and a full name "Cardio" give the title "Tag Cardio".
        ab.setTitle(getString(R.string.lbl_tag)+ " "+MCUtil.getFullTagName(mTagName));
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_black_24dp);
        ab.setHomeActionContentDescription(R.string.back);
        // The fragment's toolbar, with its back and title (the layout's own pair starts gone), is
        // hidden so that it does not stand empty under this toolbar, whose Up closes the screen.
        tagConversationFragment.getView().findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    /**
     * fetch data from bundle
     */
    public Bundle extractDataFromBundle(Intent intent){
        Bundle args = new Bundle();

        // If the extra is missing, mTagName keeps its old value, which is null on first creation,
        // and that value is still passed on.
        if(intent.hasExtra("tag_name")){
            mTagName = intent.getStringExtra("tag_name");
        }

        args.putString("tag_name", mTagName);
        return args;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MCUtil.performClickVibrate();
        // Up only finishes the screen; the super call still runs afterwards.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
