/*
 * Shows the costs of one rent in a layout inflated from rent_params_cost_view: the gross amount,
 * the net cost and, when present, a money box deduction followed by the final payment. Every
 * amount in RentData is an integer in hundredths; it is divided by 100 and printed with two
 * decimals plus the currency unit string. All row visibility, text weight, colors and gravity are
 * decided inside bindData. setColored and setShowMoneyBoxItemsIfExist only store flags that
 * bindData reads, so they take effect on the next bind.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import pl.cysavo.pda.android.alttaxishared.data.RentData;

public class RentParamsCostView extends FrameLayout {
    private TextView netCostText, grossCostText, moneyBoxText, finalPaymentText;
    private TextView netLabel, grossLabel;

    private LinearLayout topRow, costRow, bottomRow;
    private LinearLayout moneyBoxExtraRow, moneyBoxRow;

    /**
     * When true, bindData colors the amounts with paid_cost or unpaid_cost, chosen by
     * rentData.isPaidOrNotApplicable(). When false, bindData does not change the text colors.
     */
    private boolean colored;
    private View separator, moneyBoxDivider;

    private RentData rentData;

    /**
     * Defaults to true, so the money box rows can show unless a caller turns them off before
     * binding.
     */
    private boolean showMoneyBoxItems = true;

    public RentParamsCostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = FrameLayout.inflate(getContext(), R.layout.rent_params_cost_view, null);
        this.addView(view);

        this.topRow = view.findViewById(R.id.cost_top_row);
        this.costRow = view.findViewById(R.id.cost_row);
        this.bottomRow = view.findViewById(R.id.cost_bottom_row);

        this.moneyBoxRow = view.findViewById(R.id.money_box_row);
        this.moneyBoxExtraRow = view.findViewById(R.id.money_box_extra_row);

        this.grossLabel = view.findViewById(R.id.gross_cost_label);
        this.grossCostText = view.findViewById(R.id.gross_cost_text);

        this.netLabel = view.findViewById(R.id.net_cost_label);
        this.netCostText = view.findViewById(R.id.net_cost_text);

        this.separator = view.findViewById(R.id.cost_separator);
        this.moneyBoxText = view.findViewById(R.id.money_box_text);

        this.finalPaymentText = view.findViewById(R.id.final_payment_text);
        this.moneyBoxDivider = view.findViewById(R.id.money_box_divider);

        // Binding null at construction hides the gross, cost and money box rows. Because showGross
        // is false, the separator is hidden too until real data is bound.
        bindData(null, false, true);
    }

    public void setColored(boolean colored) {
        this.colored = colored;
    }

    /**
     * The null and non-null branches each set the visibility of every row they own, so a reused
     * view never keeps rows from an earlier rent. The separator is set afterwards from the two
     * flags alone, whatever the data.
     */
    public void bindData(RentData rentData, boolean showGross, boolean showCost) {
        this.rentData = rentData;

        if (rentData != null) {
            if (showGross) {
                grossLabel.setVisibility(View.VISIBLE);
                grossCostText.setVisibility(View.VISIBLE);
                // For example, UsageCostWithoutDiscount 1234 becomes "12.34" followed by the unit.
                // The decimal separator follows the default locale, so a Polish locale prints
                // "12,34".
                grossCostText.setText("" + (rentData == null ? 0 : String.format(Locale.getDefault(), "%.2f", rentData.UsageCostWithoutDiscount / 100.f)) + "" + getContext().getString(R.string.currency_unit));
                if (colored)
                    grossCostText.setTextColor(ColorUtils.getColor(getContext(), rentData.isPaidOrNotApplicable() ? R.color.paid_cost : R.color.unpaid_cost));
            } else {
                grossLabel.setVisibility(View.GONE);
                grossCostText.setVisibility(View.GONE);
            }

            if (showCost) {
                costRow.setVisibility(VISIBLE);
                netLabel.setVisibility(View.VISIBLE);
                netCostText.setVisibility(View.VISIBLE);
                netCostText.setText(String.format(Locale.getDefault(), "%.2f", rentData.UsageCost / 100.f) +
                        getContext().getString(R.string.currency_unit));

                if (colored) {
                    netCostText.setTextColor(ColorUtils.getColor(getContext(),
                            rentData.isPaidOrNotApplicable() ? R.color.paid_cost : R.color.unpaid_cost));
                }

                // The money box rows appear only for a strictly positive payment while
                // showMoneyBoxItems is set. A zero or negative payment takes the else branch.
                if (rentData.MoneyBoxPayment > 0 && showMoneyBoxItems) {
                    // The net line is drawn in normal weight when the deduction and final payment
                    // follow it, and in bold when it is the last amount. Both branches set the
                    // weight, so a rebind never keeps the previous style.
                    netLabel.setTypeface(Typeface.create(netLabel.getTypeface(), Typeface.NORMAL));
                    netCostText.setTypeface(Typeface.create(netCostText.getTypeface(), Typeface.NORMAL));

                    moneyBoxRow.setVisibility(View.VISIBLE);
                    moneyBoxDivider.setVisibility(View.VISIBLE);
                    moneyBoxExtraRow.setVisibility(View.VISIBLE);
                    // The payment is negated so that it reads as a deduction: MoneyBoxPayment 500
                    // prints "-5.00".
                    moneyBoxText.setText(String.format(Locale.getDefault(), "%.2f",
                            -rentData.MoneyBoxPayment / 100.f) +
                            getContext().getString(R.string.currency_unit));

                    if (colored) {
                        moneyBoxText.setTextColor(ColorUtils.getColor(getContext(),
                                rentData.isPaidOrNotApplicable() ? R.color.paid_cost : R.color.unpaid_cost));
                    }

                    // The final amount comes from RentData.getFinalPayment() and is not derived
                    // here from the two amounts above.
                    finalPaymentText.setText(String.format(Locale.getDefault(), "%.2f", rentData.getFinalPayment() / 100.f) +
                            getContext().getString(R.string.currency_unit));
                    if (colored) {
                        finalPaymentText.setTextColor(ColorUtils.getColor(getContext(),
                                rentData.isPaidOrNotApplicable() ? R.color.paid_cost : R.color.unpaid_cost));
                    }

                    // Rows are aligned to the end when the money box rows are shown and to the
                    // start otherwise, and they are reset on every bind.
                    topRow.setGravity(Gravity.END);
                    costRow.setGravity(Gravity.END);
                    bottomRow.setGravity(Gravity.END);
                } else {
                    netLabel.setTypeface(netLabel.getTypeface(), Typeface.BOLD);
                    netCostText.setTypeface(netCostText.getTypeface(), Typeface.BOLD);

                    moneyBoxRow.setVisibility(View.GONE);
                    moneyBoxDivider.setVisibility(View.GONE);
                    moneyBoxExtraRow.setVisibility(View.GONE);

                    topRow.setGravity(Gravity.START);
                    costRow.setGravity(Gravity.START);
                    bottomRow.setGravity(Gravity.START);
                }
            } else {
                // With showCost false, only the cost and money box rows are hidden. The gross row
                // keeps whatever the showGross branch above decided.
                costRow.setVisibility(View.GONE);
                moneyBoxRow.setVisibility(View.GONE);
                moneyBoxDivider.setVisibility(View.GONE);
                moneyBoxExtraRow.setVisibility(View.GONE);
            }
        } else {
            grossLabel.setVisibility(View.GONE);
            grossCostText.setVisibility(View.GONE);
            costRow.setVisibility(View.GONE);
            moneyBoxRow.setVisibility(View.GONE);
            moneyBoxDivider.setVisibility(View.GONE);
            moneyBoxExtraRow.setVisibility(View.GONE);
        }

        // The separator appears only when both gross and cost are requested, even if rentData is
        // null.
        this.separator.setVisibility(!showCost || !showGross ? View.GONE : View.VISIBLE);
    }

    public RentData getRentData() {
        return rentData;
    }

    public void setShowMoneyBoxItemsIfExist(boolean b) {
        this.showMoneyBoxItems = b;
    }

    /**
     * This sets only the net and gross amounts. A later bindData with colored set replaces these
     * colors.
     */
    public void setTextColor(int color) {
        netCostText.setTextColor(color);
        grossCostText.setTextColor(color);
    }
}
