/*
 * Lets the user pick a level for one coffee parameter on a seek bar labeled with the parameter's
 * name. getSelectedValue multiplies the chosen step by divider, which is 25 by default or 100
 * divided by maxValue when maxValue is positive. Child views are fetched through findView's id
 * cache.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters;

public final class CoffeeParameterView extends FrameLayout {

    private HashMap viewCache;
    private CoffeeParameters.Type parameter;

    private int divider;

    public CoffeeParameterView(Context ctx, CoffeeParameters.Type param, int startValue, int maxValue) {
        super(ctx);
        // Inflation must come first, because setParameter and getSeekBar look up child views.
        initViews();
        divider = 25;
        setParameter(param);
        if (maxValue > 0) {
            getSeekBar().setMax(maxValue);
            // Integer division: maxValue 4 gives divider 25, so step 3 reads as 75, while maxValue
            // 3 gives 33, so the top step reads as 99.
            divider = 100/maxValue;
        }
        // A start value outside 0 to the seek bar's max is ignored, and the seek bar keeps its
        // default progress.
        if (startValue >= 0 && startValue <= getSeekBar().getMax()) {
            getSeekBar().setProgress(startValue);
        }
    }

    private void initViews() {
        addView(View.inflate(getContext(), R.layout.view_coffee_parameter, null));
    }

    private SeekBar getSeekBar() {
        return (SeekBar) findView(R.id.seekBar);

    }

    public void setParameter (CoffeeParameters.Type parameter){
        this.parameter = parameter;

        TextView textView = (TextView) findView(R.id.parameterNameTextView);
        textView.setText(parameter != null ? parameter.toString() : null) ;
    }

    public int getDivider() {
        return divider;
    }

    public CoffeeParameters.Type getParameter() {
        return parameter;
    }

    public int getSelectedValue(){
        return getSeekBar().getProgress() * divider;
    }

    public void setDivider(int divider) {
        this.divider = divider;
    }

    // Looks up child views by id once and caches them
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        // A missing id caches null, so it is looked up again on the next call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

}
