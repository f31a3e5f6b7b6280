package com.fenranex.aconyx.mc.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

/**
 * Helpers for low level fragment handling operations.
 */
public class FragmentUtil {

    /**
     * ARGS_KEY_BACK_STACK_ENABLED argument.
     */  
    public static final String ARGS_KEY_BACK_STACK_ENABLED = "backStackEnabled";
    /**
     * Not referenced by any helper here.
     */
    public static final String NO_BACK_STACK = "noBackStack";

    /**
     * Prevent instantiation.
     */ 
    private FragmentUtil() { }
    /**
     * Add a fragment as a sibling to the fragment that is currently visible.
     *
     * @param newFragment Fragment to add
     * @param args Any arguments for the fragment
     */    
    public static void addFragment(final FragmentManager fragmentManager,
            final Fragment newFragment,
            final Bundle args) {
        // Delegates to the overload that does nothing, so this call adds no fragment.
        addFragment(fragmentManager, newFragment, args, null);
    }

    
    /**
     * Does nothing.
     */    
    public static void addFragment(final FragmentManager fragmentManager,
            final Fragment newFragment,
            final Bundle args,
            final String tag) {
    }

    /**
     * Add a fragment without a container, under the given tag.
     *
     * @param newFragment Fragment to add
     * @param tag tag name for fragment
     */    
    public static void addFragmentByTag(final FragmentManager fragmentManager,
            final Fragment newFragment,
            String tag) {
        // Adds a view-less fragment, so a tag is the only way to look it up later.
        if (fragmentManager == null) return;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(newFragment, tag);
        fragmentTransaction.commit();
    }
    
    /**
     * Add a fragment as a child of a fragment container.
     *
     * @param newFragment Fragment to add
     * @param args Any arguments for the fragment
     * @param tag tag name for fragment, may be null
     * @param fragmentContainerId The resource id of our fragment container
     */    
    public static void addFragmentById(final FragmentManager fragmentManager,
            final Fragment newFragment,
            final Bundle args,
            final String tag,
            final int fragmentContainerId) {

        if (fragmentManager == null) return;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Overwrites any arguments the fragment already had, including with null.
        newFragment.setArguments(args);
        if (tag == null) {
        	fragmentTransaction.add(fragmentContainerId, newFragment);
        } else {
        	fragmentTransaction.add(fragmentContainerId, newFragment, tag);
        }
        // Allowing state loss lets this run after onSaveInstanceState without throwing, but the
        // add can be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the add at once so the fragment can be found by id or tag right after this returns.
        fragmentManager.executePendingTransactions();
    }

    
    /**
     * Add a fragment as a child of a fragment container.
     *
     * @param newFragment Fragment to add
     * @param args Any arguments for the fragment
     * @param fragmentContainerId The resource id of our fragment container
     */
    public static void addFragmentById(final FragmentManager fragmentManager,
            final Fragment newFragment,
            final Bundle args,
            final int fragmentContainerId) {

    	addFragmentById(fragmentManager, newFragment, args, null, fragmentContainerId);
    }
    
    /**
     * Add a fragment as a child of a fragment container.
     *
     * @param newFragment Fragment to add
     * @param fragmentContainerId The resource id of our fragment container
     */
    public static void addFragmentById(final FragmentManager fragmentManager,
            final Fragment newFragment,
            final int fragmentContainerId) {

    	addFragmentById(fragmentManager, newFragment, (Bundle)null, fragmentContainerId);
    }
    
    /**
     * findFragmentById has no null check, so a null manager throws here.
     */
    public static void removeFragmentById(final FragmentManager fragmentManager, int containerId) {
    	
    	Fragment fragment = findFragmentById(fragmentManager, containerId);
    	if (fragment != null) {
    		FragmentTransaction transaction = fragmentManager.beginTransaction();
    		transaction.remove(fragment);
    		transaction.commitAllowingStateLoss();    	
    	}
    }

    public static void removeFragmentByTag(final FragmentManager fragmentManager, String tag) {
    	
    	Fragment fragment = findFragmentByTag(fragmentManager, tag);
    	if (fragment != null) {
    		FragmentTransaction transaction = fragmentManager.beginTransaction();
    		transaction.remove(fragment);
    		// Plain commit throws if called after state is saved, unlike the by-id removal.
    		transaction.commit();    	
    	}
    }
    /**
     * Replace content fragment at the fragment container
     *
     * @param newFragment Fragment to Replace
     * @param args Any arguments for the fragment
     * @param fragmentContainerId The resource id of our fragment container
     */
    public static void replaceFragmentById(final FragmentManager fragmentManager,
            final Fragment newFragment,
            final Bundle args,
            final String tag,
            final int fragmentContainerId) {

        if (fragmentManager == null) return;

        FragmentTransaction fragTran = fragmentManager.beginTransaction();
        if (newFragment != null) {
            newFragment.setArguments(args);
        }

        // A null newFragment reaches replace, which throws.
        fragTran.replace(fragmentContainerId, newFragment, tag);

        fragTran.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }
    
    public static Fragment findFragmentByTag(final FragmentManager 
    		fragmentManager, final String tag) {
    	Fragment f = null;
    	// A null or empty tag returns null without querying.
    	if(fragmentManager != null && !TextUtils.isEmpty(tag)) {
    		f = fragmentManager.findFragmentByTag(tag);
    	}
    	return f;
    }
    
    public static Fragment findFragmentById(final FragmentManager fragmentManager, 
    		int fragId) {
    	
    	return fragmentManager.findFragmentById(fragId);
    }
}
