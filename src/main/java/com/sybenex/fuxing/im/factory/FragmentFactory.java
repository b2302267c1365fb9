/*
 * Maps a main-screen tab position to a new fragment: 0 is the index page, 1 conversations, 2 find
 * and 3 mine. Each call builds a fresh fragment and also stores it in the matching static field,
 * replacing the previous one. Nothing in this class reads those fields back.
 */
package com.sybenex.fuxing.im.factory;

import com.sybenex.fuxing.view.base.BaseFragment;
import com.sybenex.fuxing.view.find.FragmentFind;
import com.sybenex.fuxing.view.im.ConversationFragment;
import com.sybenex.fuxing.view.webview.FragmentIndex;
import com.sybenex.fuxing.view.webview.FragmentMine;

public class FragmentFactory {

    private static FragmentIndex indexFragment;
    private static ConversationFragment conversationFragment;

    private static FragmentMine mineFragment;
    private static FragmentFind findFragment;
    public static BaseFragment getFragment(int index) {
        BaseFragment fragment = null;
        switch (index) {
            case 0:
                indexFragment = new FragmentIndex();
                fragment = indexFragment;
                break;
            case 1:
                conversationFragment = new ConversationFragment();
                fragment = conversationFragment;
                break;
            case 2:
                findFragment = new FragmentFind();
                fragment = findFragment;
                break;
            case 3:
                mineFragment = new FragmentMine();
                fragment = mineFragment;
                break;
            // Any other index, including negative values, falls through and returns null.
            default:
                break;
        }
        return fragment;
    }



}
