/*
 * Shows a parameter screen for the chosen drink type and turns its controls into a
 * CoffeeParameters order. setupContent builds the toolbar, writes the drink name and adds one
 * CoffeeParameterView per Type to the container, keeping each in parameterViews. The order button
 * collects their values through getParameters and hands them to CoffeeGenerationActivity before
 * closing. The object id and drink type come from CoffeeActivity.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters;
import pl.cysavo.pda.android.alttaxishared.views.CoffeeParameterView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Lets the user set each drink parameter before ordering. The seek bars have four steps (0, 25,
 * 50, 75, 100); they start at 50, sugar at 0. Ordering opens the generation screen with the chosen
 * values.
 */
public class CoffeeParamsActivity extends CoffeeActivity {

    /**
     * One view per CoffeeParameters.Type, in enum order; getParameters reads them back when the
     * order is placed.
     */
    private final ArrayList<CoffeeParameterView> parameterViews = new ArrayList<>();

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activity_coffee_params);
        createToolbar(R.id.toolBar, getString(R.string.coffee_params_title), null, getAccentColor(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        ((TextView) findViewById(R.id.coffeeNameText)).setText(getCoffeeType().toString());

        LinearLayout container = findViewById(R.id.coffeeParamsContainer);
        // The third argument is 0 for Sugar and 2 for every other type; the fourth is 4 for all of
        // them.
        for (CoffeeParameters.Type type : CoffeeParameters.Type.values()) {
            CoffeeParameterView view = new CoffeeParameterView(this, type, type == CoffeeParameters.Type.Sugar ? 0 : 2, 4);
            parameterViews.add(view);
            container.addView(view);
        }

        Button orderButton = findViewById(R.id.coffeeOrderButton);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the object id, the drink type's numeric value and the collected
                // parameters, then finishes so this screen leaves the back stack.
                CoffeeGenerationActivity.Companion.start(CoffeeParamsActivity.this, getObjId(),
                        getCoffeeType().getValue(), getParameters());
                finish();
            }
        });
    }

    /**
     * Copies each view's selected value into the CoffeeParameters field that matches the view's
     * type; a field with no matching view keeps its value from new CoffeeParameters.
     */
    private CoffeeParameters getParameters() {
        CoffeeParameters parameters = new CoffeeParameters();
        for (CoffeeParameterView view : parameterViews) {
            int value = view.getSelectedValue();
            switch (view.getParameter()) {
                case Volume:
                    parameters.Volume = value;
                    break;
                case Temperature:
                    parameters.Temperature = value;
                    break;
                case Beans:
                    parameters.Beans = value;
                    break;
                case Milk:
                    parameters.Milk = value;
                    break;
                case Water:
                    parameters.Water = value;
                    break;
                case Sugar:
                    parameters.Sugar = value;
                    break;
                case Chocolate:
                    parameters.Chocolate = value;
                    break;
            }
        }
        return parameters;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.progressLayout);
    }

    /**
     * This screen ignores the server data.
     */
    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean fromCache) {
    }
}
