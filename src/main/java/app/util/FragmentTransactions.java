package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentTransactions {

    /**
     * All three helpers build one transaction for one fragment. The extra call with null is made
     * only when addToBackStack is true, and the same two finishing calls follow.
     */
    public static void addFragment(FragmentManager fragMgr, int containerId, Fragment frag, boolean addToBackStack) {
        FragmentTransaction fragTrans = fragMgr.i();
        fragTrans.b(containerId, frag);
        if(addToBackStack) {
            fragTrans.g(null);
        }
        fragTrans.j();
        fragMgr.U();
    }

    public static void removeFragment(FragmentManager fragMgr, Fragment frag, boolean addToBackStack) {
        FragmentTransaction fragTrans = fragMgr.i();
        fragTrans.p(frag);
        if(addToBackStack) {
            fragTrans.g(null);
        }
        fragTrans.j();
        fragMgr.U();
    }

    public static void hideFragment(FragmentManager fragMgr, Fragment frag, boolean addToBackStack) {
        FragmentTransaction fragTrans = fragMgr.i();
        fragTrans.v(frag);
        if(addToBackStack) {
            fragTrans.g(null);
        }
        fragTrans.j();
        fragMgr.U();
    }

}
