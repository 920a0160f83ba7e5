/*
 * A registration form step that lists companies and lets the user open the terms and agreements of
 * one of them. setData builds the list by matching the user's AgreementsDataList against the
 * companies known to AppContext, and hands it to the adapter. bindViews wires the adapter so that
 * selecting a company hides the list and shows registrationTerms, filled with that company's terms
 * and agreements. While the terms are showing, onDataReady, isOptional and isCardFormEnabled defer
 * to registrationTerms, and hideTerms switches back to the list.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.ui.list.CompanyAdapter;
import app.ui.list2.UndoableListAdapter;
import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.shared.tools.ScrollLinearLayoutManager;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;

public class CompanyAgreementsView extends RegisterFormView {

    private RecyclerView recyclerView;
    private CompanyAdapter adapter;
    private RegistrationTermsOfUseView registrationTerms;

    public CompanyAgreementsView(Context context) {
        super(context);
    }

    /**
     * Update mode has no effect on this view.
     */
    @Override
    protected void setIsUpdateModeInner(boolean isUpdateMode) {

    }

    @Override
    protected void bindViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.companies_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new ScrollLinearLayoutManager(getContext()));
        // The context is cast to FragmentActivity, so this view must be built with one. The
        // listener below reads registrationTerms only when a selection fires, which works because
        // registrationTerms is assigned later in this method.
        adapter = new CompanyAdapter((FragmentActivity) getContext(), null, new UndoableListAdapter.ItemListener<ClientSimpleCompanyData>() {

            @Override
            public void onItemClick(UndoableListAdapter.UndoableViewHolder holder, ClientSimpleCompanyData item, int position) {

            }

            @Override
            public void onItemSwapped(ClientSimpleCompanyData itemActual, ClientSimpleCompanyData itemSelected) {

            }

            @Override
            public void onItemRemoved(UndoableListAdapter.UndoableViewHolder holder, ClientSimpleCompanyData item, int position) {

            }

            @Override
            public boolean isUndoEnabled() {
                // Items in this list cannot be removed and then restored.
                return false;
            }

            @Override
            public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder holder, ClientSimpleCompanyData itemActual, ClientSimpleCompanyData item) {

                recyclerView.setVisibility(GONE);
                registrationTerms.setVisibility(VISIBLE);

                // Default terms of use are offered only for the app's current company; every other
                // company gets null here.
                TermsOfUseData defaultTcs = itemActual.CompanyId == AppContext.getInstance().getCurrentCompany().CompanyId ? SelneRiaEngine.getCurrentUser().TermsOfUseData : null;
                AgreementsData defaultAgreements = null;

                // The first AgreementsData with this company's id is used; defaultAgreements stays
                // null when the user has none.
                for (AgreementsData agreementsData : SelneRiaEngine.getCurrentUser().AgreementsDataList) {
                    if (agreementsData.CompanyId == itemActual.CompanyId) {
                        defaultAgreements = agreementsData;
                        break;
                    }
                }

                // Clearing before the refill keeps the agreements of a company selected earlier
                // out of the view.
                registrationTerms.clearAgreementViews();
                // The last argument is a one-element list holding AgreementType.General.
                registrationTerms.setTermsAndAgreements(defaultTcs, defaultAgreements, SelneRiaApplication.getInstance().getAgreementTypes(itemActual.CompanyId), new ArrayList<Agreement.AgreementType>() {{
                    add(Agreement.AgreementType.General);
                }});
            }
        });

        recyclerView.setAdapter(adapter);

        registrationTerms = (RegistrationTermsOfUseView) view.findViewById(R.id.registration_terms);
        registrationTerms.setShowAll(true);
        registrationTerms.setShowFullTerms(true);
    }

    @Override
    public void onDataReady(RegisterData data) {
        // While the company list is showing, the data is not passed on.
        if (registrationTerms.getVisibility() == VISIBLE) {
            registrationTerms.onDataReady(data);
        }
    }

    @Override
    public boolean isClearable() {
        return false;
    }

    @Override
    public boolean isOptional() {
        // With the list showing this is false; with the terms showing it is whatever the terms
        // view reports.
        return registrationTerms.getVisibility() == VISIBLE && registrationTerms.isOptional();
    }

    @Override
    public long getDataChangeMask() {
        // Delegated even while the terms view is hidden.
        return registrationTerms.getDataChangeMask();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.companies_agreement_item;
    }

    @Override
    public void setData(RegisterData data, Object extraData) {

        super.setData(data, extraData);

        // The data must be a SelneRiaUserData, or this cast throws.
        SelneRiaUserData selneRiaUserData = (SelneRiaUserData) data;

        ArrayList<ClientSimpleCompanyData> companiesToAccept = new ArrayList<>();

        // For each agreement, the inner loop takes the first company with the same id and then
        // breaks; agreements with no matching company add nothing. The contains check stops
        // duplicates, so agreements for companies 3, 5 and 3 yield the list [3, 5], in agreement
        // order.
        for (AgreementsData agreementsData : selneRiaUserData.AgreementsDataList) {
            for (ClientSimpleCompanyData simpleCompanyData : AppContext.getInstance().getCompanies()) {
                if (agreementsData.CompanyId == simpleCompanyData.CompanyId && !companiesToAccept.contains(simpleCompanyData)) {
                    companiesToAccept.add(simpleCompanyData);
                    break;
                }
            }
        }

        // Replaces the adapter's items with the built list.
        adapter.setItems(companiesToAccept);
    }

    @Override
    public boolean isCardFormEnabled() {
        // True while the list is showing; otherwise the terms view decides.
        return registrationTerms.getVisibility() != VISIBLE || registrationTerms.isCardFormEnabled();
    }

    /**
     * Returns true only when it switched from the terms back to the list, and false when the list
     * was already showing.
     */
    public boolean hideTerms() {
        if (registrationTerms.getVisibility() == VISIBLE) {
            registrationTerms.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void setContainer(FormContainer formContainer) {
        super.setContainer(formContainer);

        // Needs registrationTerms to be bound already, since it is dereferenced here.
        registrationTerms.setContainer(formContainer);
    }
}
