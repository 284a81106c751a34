/*
 * Keeps one fragment per class inside a container view and switches which one is visible, batching
 * the changes into one pending transaction. addFragment and removeFragment only queue work into
 * pendingTransaction, which they open on demand, so commit must be called afterwards to apply it.
 * The fragments map, keyed by class name, is the cache that addFragment reuses and that its hide
 * loop walks. onSaveInstanceState and onRestoreInstanceState write and read the current fragment
 * and the cache through the FragmentManager, so the map can be rebuilt after the host is
 * recreated.
 */
package com.briratro.reveal.driver.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briratro.reveal.driver.Logger;

import java.util.HashMap;
import java.util.Map;

class SlidingFragmentStateManager {

    /**
     * Bundle keys; the second is a prefix followed by a fragment class name, giving one entry per
     * cached fragment.
     */
    private static final String CURRENT_FRAGMENT_STATE_KEY = "SlidingFragmentStateManager.CURRENT_FRAGMENT_STATE_KEY:";
    private static final String FRAGMENT_STATE_KEY = "SlidingFragmentStateManager.FRAGMENT_STATE_KEY:";

    private final FragmentManager fragmentManager;
    private final ViewGroup container;

    /**
     * Cache from fragment class name to instance; the same string is used as the fragment's tag
     * when it is added.
     */
    private final Map<String, Fragment> fragments = new HashMap<String, Fragment>();
    /**
     * Last fragment made visible by addFragment; null before any add and after that fragment is
     * removed.
     */
    private Fragment currentFrag;

    /**
     * Shared by addFragment and removeFragment until commit applies it and resets it to null.
     */
    private FragmentTransaction pendingTransaction = null;

    SlidingFragmentStateManager(FragmentManager fm, ViewGroup container) {
        fragmentManager = fm;
        this.container = container;
    }

    /**
     * Makes the given fragment the visible one, either by showing the cached fragment of the same class
     * or by adding the given one, and hides all other fragments.
     * DOES NOT commit
     *
     * @param addClass fragment to show
     * @param title breadcrumb title of the pending transaction
     * @return the fragment that is now shown
     */
    public Fragment addFragment(Fragment addClass, CharSequence title) {
        if (pendingTransaction == null) {
            pendingTransaction = fragmentManager.beginTransaction();
        }

        Logger.d("SlidingFragmentStateManager.addFragment(): Adding fragment %s", addClass);
        // The class name doubles as cache key and fragment tag, so at most one fragment per class
        // is tracked.
        String addFragmentTag = addClass.getClass().getName();

        // check the cache
        Fragment frag = addClass;
        // When a fragment of this class is already cached, the passed instance is dropped and the
        // cached one is shown instead.
        if (fragments.containsKey(addFragmentTag)) {
            frag = fragments.get(addFragmentTag);
        } else {
            fragments.put(addFragmentTag, frag);
        }

        // Show or add new fragment
        if (frag.isAdded()) {
            pendingTransaction.show(frag);
        } else {
            // Adding with this tag gives frag the tag compared in the hide loop below.
            pendingTransaction.add(container.getId(), frag, addFragmentTag);
        }

        // Hide all other fragments
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            // Tags are class names, so every cached fragment except frag is hidden, including ones
            // that are already hidden.
            if (!frag.getTag().equals(entry.getValue().getTag())) {
                pendingTransaction.hide(entry.getValue());
            }
        }

        currentFrag = frag;
        // Each call overwrites the title, so with several adds before commit the last title wins.
        pendingTransaction.setBreadCrumbTitle(title);

        return frag;
    }

    /**
     * Remove only the specified fragment.
     * Does not commit.
     *
     * @param removeClass fragment to be removed.
     */
    public void removeFragment(Fragment removeClass) {
        if (removeClass == null) {
            Logger.d("SlidingFragmentStateManager.removeFragment(): Nothing to remove. fragment == null");
            return;
        }
        if (pendingTransaction == null) {
            pendingTransaction = fragmentManager.beginTransaction();
        }

        Logger.d("SlidingFragmentStateManager.removeFragment(): Removing fragment %s", removeClass);
        String removeFragmentTag = removeClass.getClass().getName();

        // remove
        if (removeClass.getTag() != null && currentFrag != null && removeClass.getTag().equals(currentFrag.getTag())) {
            currentFrag = null;
        }

        pendingTransaction.remove(removeClass);
        // The cache entry is dropped by class name, even if the removed instance is not the one
        // cached.
        fragments.remove(removeFragmentTag);
    }

    public void commit() {
        if (pendingTransaction != null) {
            // Committing while allowing state loss lets switches happen after the host has saved
            // its state, at the cost of that change possibly being lost on restore.
            pendingTransaction.commitAllowingStateLoss();
            pendingTransaction = null;
            // The field is reset first so the next add or remove opens a new transaction;
            // executing at once makes isAdded and findFragmentByTag reflect the change right away.
            fragmentManager.executePendingTransactions();
        }
    }

    public void destroy() {
        // Only forgets the cache; the fragments stay in the FragmentManager and any pending
        // transaction is kept.
        fragments.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (currentFrag != null) {
            fragmentManager.putFragment(outState, CURRENT_FRAGMENT_STATE_KEY, currentFrag);
        }
        if (!fragments.isEmpty()) {
            for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
                // Only fragments the FragmentManager still holds under their tag are saved, since
                // putFragment needs a fragment it manages. For a class named a.b.MapFragment the
                // key is FRAGMENT_STATE_KEY followed by a.b.MapFragment.
                Fragment existFrag = fragmentManager.findFragmentByTag(entry.getKey());
                if (existFrag != null) {
                    Logger.d("SlidingFragmentStateManager.onSaveInstanceState(): saving fragment '%s' state", entry.getKey());
                    fragmentManager.putFragment(outState, FRAGMENT_STATE_KEY + entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // restore current fragment and hide all others
            currentFrag = fragmentManager.getFragment(savedInstanceState, CURRENT_FRAGMENT_STATE_KEY);
            for (String key : savedInstanceState.keySet()) {
                if (key.startsWith(FRAGMENT_STATE_KEY)) {
                    Fragment frag = fragmentManager.getFragment(savedInstanceState, key);
                    if (frag != null) {
                        // Stripping the prefix gives back the class name used as both cache key
                        // and tag.
                        String fragKey = key.substring(FRAGMENT_STATE_KEY.length());
                        Logger.d("SlidingFragmentStateManager.onRestoreInstanceState(): restoring fragment '%s' state", fragKey);
                        // Fragments other than the saved current one are hidden, each in its own
                        // transaction; with no current fragment, all of them are hidden.
                        if (currentFrag == null || !frag.getTag().equals(currentFrag.getTag())) {
                            fragmentManager.beginTransaction().hide(frag).commit();
                        }
                        // Entries are added on top of whatever the map already holds.
                        fragments.put(fragKey, frag);
                    }
                }
            }
            // Runs the queued hide transactions now so visibility is settled before the caller
            // continues. A null bundle skips all of this and leaves the cache untouched.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Looks up by class name, the key addFragment used; returns null when that class is not
     * cached.
     */
    public Fragment getFragment(String fragmentTag) {
        return fragments.get(fragmentTag);
    }

}
