/*
 * Shows another company's image and display name from an inflated layout; setCompany fills both
 * and setColor tints only the name text.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public class OtherCompanyInfoView extends FrameLayout {
    private CompanyImageView companyImage;
    private TextView displayNameView;

    public OtherCompanyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View inflate = inflate(getContext(), R.layout.viewOtherCompanyInfo, null);
        addView(inflate);
        companyImage = inflate.findViewById(R.id.otherCompanyImage);

        displayNameView = inflate.findViewById(R.id.otherCompanyName);
    }

    public void setCompany(ClientSimpleCompanyData company) {
        if (company != null) {
            displayNameView.setText(company.getDisplayName());

            companyImage.setCompany(company);
        } else {
            displayNameView.setText(null);
            companyImage.setImageBitmap(null);
        }
    }

    public void setColor(int color) {
        displayNameView.setTextColor(color);
    }
}
