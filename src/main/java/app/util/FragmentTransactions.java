/*
 * Runs a single add, remove or hide fragment transaction, optionally recorded on the back stack
 * without a name. Each one is committed and then executed at once, so the change is already
 * applied when the method returns.
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentTransactions {

    public static void addFragment(FragmentManager fragMgr, int containerId, Fragment frag, boolean addToBackStack) {
        FragmentTransaction fragTrans = fragMgr.beginTransaction();
        fragTrans.add(containerId, frag);
        if(addToBackStack) {
            // With a back stack entry, pressing back reverses this transaction.
            fragTrans.addToBackStack(null);
        }
        fragTrans.commit();
        // Forces the committed transaction to run now rather than on a later main-loop pass; this
        // must be called on the main thread.
        fragMgr.executePendingTransactions();
    }

    public static void removeFragment(FragmentManager fragMgr, Fragment frag, boolean addToBackStack) {
        FragmentTransaction fragTrans = fragMgr.beginTransaction();
        fragTrans.remove(frag);
        if(addToBackStack) {
            fragTrans.addToBackStack(null);
        }
        fragTrans.commit();
        fragMgr.executePendingTransactions();
    }

    public static void hideFragment(FragmentManager fragMgr, Fragment frag, boolean addToBackStack) {
        FragmentTransaction fragTrans = fragMgr.beginTransaction();
        fragTrans.hide(frag);
        if(addToBackStack) {
            fragTrans.addToBackStack(null);
        }
        fragTrans.commit();
        fragMgr.executePendingTransactions();
    }

}
