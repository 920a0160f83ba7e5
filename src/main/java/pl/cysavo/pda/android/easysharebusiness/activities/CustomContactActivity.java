/*
 * Gives the shared contact activity this app's own part_contact layout, inflated without a parent
 * view.
 */
package pl.cysavo.pda.android.easysharebusiness.activities;

import android.view.View;

import pl.cysavo.pda.android.alttaxishared.activities.SelneRiaContactActivity;
import pl.cysavo.pda.android.easysharebusiness.R;

public final class CustomContactActivity extends SelneRiaContactActivity {
    @Override
    protected View createContactView() {
        return getLayoutInflater().inflate(R.layout.part_contact, null);
    }
}
