/*
 * Shows a titled list dialog of company names and reports the chosen company to a listener.
 * setCompanies fills a names list in the same order as the companies, so the tapped row index maps
 * straight back to its company. setCompanies must run before the dialog is created, because
 * onCreateDialog reads companyNames directly.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovDataList;

public class CompanyPickerDialog extends DialogFragment {

    private CompanyGovDataList companies = null;
    private ArrayList<String> companyNames = null;
    private OnCompanySelectedListener listener;

    /**
     * Rebuilds the names list from scratch on each call, keeping one name per company at the same
     * index.
     */
    public CompanyPickerDialog setCompanies(CompanyGovDataList companies) {
        this.companies = companies;
        this.companyNames = new ArrayList<>();

        for(CompanyGovData c : companies) {
            companyNames.add(c.Name);
        }
        return this;
    }

    public CompanyPickerDialog setListener(OnCompanySelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_company)
                .setItems(companyNames.toArray(new CharSequence[companyNames.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap with no listener set only dismisses the dialog. Otherwise the
                        // company at index which is passed on.
                        if (listener != null) {
                            listener.onCompanySelected(companies.get(which));
                        }
                    }
                });
        return builder.create();
    }

    public interface OnCompanySelectedListener {
        void onCompanySelected(CompanyGovData company);
    }
}
