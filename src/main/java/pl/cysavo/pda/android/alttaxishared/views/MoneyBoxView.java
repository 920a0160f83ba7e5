/*
 * A row view for one money box: the owner company's image and brand name, plus the box balance
 * formatted as a price. The constructor inflates moneybox_item and caches its children. bind fills
 * them, and setSeparatorVisible shows or hides the divider.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.MoneyBox;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public class MoneyBoxView extends FrameLayout {

    private CompanyImageView companyImage;
    private TextView brandNameText;
    private TextView balanceText;
    private View separator;

    public MoneyBoxView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        // The layout is inflated with no parent and then added, so this FrameLayout wraps it.
        View view = FrameLayout.inflate(getContext(), R.layout.moneybox_item, null);
        addView(view);

        companyImage = (CompanyImageView) view.findViewById(R.id.company_image);
        brandNameText = (TextView) view.findViewById(R.id.brand_name_text);
        balanceText = (TextView) view.findViewById(R.id.balance_text);
        separator = view.findViewById(R.id.separator);
    }

    /**
     * ownerCompany is dereferenced, so it must not be null; bind leaves the separator as it is.
     */
    public void bind(MoneyBox moneyBox, ClientSimpleCompanyData ownerCompany) {
        companyImage.setCompany(ownerCompany);
        brandNameText.setText(ownerCompany.BrandName);
        balanceText.setText(PriceFormatter.formatPrice(moneyBox.Balance));
    }

    public void setSeparatorVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden separator takes up no space.
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
