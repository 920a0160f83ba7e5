/*
 * Lists ClientSimpleCompanyData entries, each row showing a company image and the brand name,
 * through UndoableListAdapter. Unlike the other adapters, it returns ResourceIds.itemCompany
 * straight from getLayoutId, with no field. Its holder returns null for both the primary and the
 * transition view.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.ui.ResourceIds;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.alttaxishared.views.CompanyImageView;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public class CompanyAdapter extends UndoableListAdapter<ClientSimpleCompanyData> {
    public CompanyAdapter(androidx.fragment.app.FragmentActivity activity, List<ClientSimpleCompanyData> objects, ItemListener<ClientSimpleCompanyData> itemListener) {
        super(activity, objects, false, itemListener);
    }

    @Override
    protected int getLayoutId(int pos) {
        return ResourceIds.itemCompany;
    }

    @Override
    protected UndoableViewHolder<ClientSimpleCompanyData> createViewHolder(Context context, View view, ItemCallback<ClientSimpleCompanyData> callback, int pos) {
        return new CompanyViewHolder(context, view, 100, callback);
    }

    public static class CompanyViewHolder extends UndoableViewHolder<ClientSimpleCompanyData> {
        protected CompanyImageView companyImage;
        protected TextView nameText;

        public CompanyViewHolder(Context context, View itemView, long defaultUndoDuration, ItemCallback<ClientSimpleCompanyData> callback) {
            super(context, itemView, false, defaultUndoDuration, callback);
            companyImage = itemView.findViewById(R.id.image);
            nameText = itemView.findViewById(R.id.companyName);
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected String getTransitionKey(ClientSimpleCompanyData item) {
            // CompanyId in decimal is the transition key, e.g. 7 gives "7". A null item gives
            // null.
            return item != null ? Integer.toString(item.CompanyId) : null;
        }

        @Override
        protected void bindContent(ClientSimpleCompanyData item) {
            // Expects a non-null item, since BrandName is read from it on the next line without a
            // check.
            companyImage.setCompany(item);
            nameText.setText(item.BrandName);
        }

        @Override
        public View getPrimaryView() {
            // Both view getters return null, so this holder names no view for the base class to
            // use in those roles.
            return null;
        }

        @Override
        public View getTransitionView() {
            return null;
        }

        @Override
        protected int getUndoMessageId() {
            return -1;
        }
    }
}
