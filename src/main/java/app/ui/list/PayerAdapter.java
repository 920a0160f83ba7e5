/*
 * Lists ClientInvoicePayer entries as rows with a private or business icon, a name, an address and
 * a NIP line. The adapter keeps the SelneRiaUserData it was given and passes it to each
 * PayerViewHolder. It wraps the caller's ItemCallback in one that forwards clicks and selections
 * only when that callback is non-null. bindContent sets text and visibility from two flags on the
 * payer, isNoInvoice and isPrivate.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.ResourceIds;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;

public class PayerAdapter extends UndoableListAdapter<ClientInvoicePayer> {
    /**
     * Set once in the constructor and handed to every holder createViewHolder builds.
     */
    private SelneRiaUserData userData;

    public PayerAdapter(androidx.fragment.app.FragmentActivity activity, SelneRiaUserData userData, List<ClientInvoicePayer> objects, ItemListener itemListener) {
        super(activity, objects, false, itemListener);

        this.userData = userData;
    }

    @Override
    protected int getLayoutId(int pos) {
        return ResourceIds.itemInvoicePayer;
    }

    @Override
    protected UndoableViewHolder<ClientInvoicePayer> createViewHolder(Context context, View view, final ItemCallback<ClientInvoicePayer> callback, int pos) {
        // Forwards holder events to the given callback, if any
        return new PayerViewHolder(context, userData, view, 100, new ItemCallback<ClientInvoicePayer>() {
            @Override
            public void onItemClick(UndoableViewHolder holder, ClientInvoicePayer item, int button) {
                if (callback != null) {
                    callback.onItemClick(holder, item, button);
                }
            }

            @Override
            public void onItemSelected(UndoableViewHolder holder, ClientInvoicePayer item) {
                if (callback != null) {
                    callback.onItemSelected(holder, item);
                }
            }
        });
    }

    public static class PayerViewHolder extends UndoableViewHolder<ClientInvoicePayer> {
        protected LinearLayout rootLayout;
        protected ImageView iconView;
        protected TextView nameText;
        protected TextView addressText;
        protected TextView nipText;

        public PayerViewHolder(Context context, SelneRiaUserData userData, View itemView, long defaultUndoDuration, ItemCallback callback) {
            super(context, itemView, false, defaultUndoDuration, callback);

            rootLayout = itemView.findViewById(R.id.itemRoot);
            iconView = itemView.findViewById(R.id.payerIcon);
            nameText = itemView.findViewById(R.id.payerName);
            addressText = itemView.findViewById(R.id.payerAddress);
            nipText = itemView.findViewById(R.id.payerNip);
        }

        @Override
        public View getPrimaryView() {
            return rootLayout;
        }

        @Override
        public View getTransitionView() {
            return rootLayout;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected int getUndoMessageId() {
            return -1;
        }

        @Override
        protected String getTransitionKey(ClientInvoicePayer item) {
            // InvoicePayerDescriptorId is used as the key as it is. Unlike bindContent, this has
            // no null check, so the item must not be null.
            return item.InvoicePayerDescriptorId;
        }

        @Override
        protected void bindContent(ClientInvoicePayer item) {
            if (item == null) {
                return;
            }

            // A private payer with no invoice gets the privatePayer icon, the noInvoice text, no
            // address and no NIP line. A business payer with an invoice gets the businessPayer
            // icon, its Name, its Address and the NIP line.
            iconView.setImageResource(item.isPrivate() ? R.drawable.privatePayer : R.drawable.businessPayer);
            nameText.setText(item.isNoInvoice() ? context.getString(R.string.noInvoice) : item.Name );
            addressText.setText(item.Address);
            addressText.setVisibility(item.isNoInvoice() ? View.GONE : View.VISIBLE);
            // The NIP text is set even when the line is about to be hidden. A null NIP shows as
            // "NIP: null" through string concatenation.
            nipText.setText("NIP: " + item.NIP);
            nipText.setVisibility(!item.isPrivate() ? View.VISIBLE : View.GONE);
        }
    }
}
