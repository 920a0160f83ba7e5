/*
 * Shows coffee preparation progress as a stepped image, a status text, a description and an OK
 * button, each looked up by id once and then cached. setProgress maps the value: negatives are
 * error codes, 0 to 99 fall into steps of 20, and 100 means done. The OK button forwards clicks to
 * an optional OnConfirmedListener.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;

public final class CoffeeProgressView extends FrameLayout {

    /**
     * Maps a view id, boxed as an Integer, to its View; created lazily by findCachedView.
     */
    private HashMap viewCache;

    private OnConfirmedListener onConfirmedListener;

    public CoffeeProgressView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initView();
    }

    /**
     * Called when the user taps the OK button.
     */
    public interface OnConfirmedListener {
        void onConfirmed();
    }

    private final void initView() {
        addView(View.inflate(getContext(), R.layout.coffee_progress, null));

        findCachedView(R.id.okButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The listener is read at click time, so it may be set or replaced after
                // construction; with none set the click does nothing.
                OnConfirmedListener listener = getOnConfirmedListener();
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        });
    }

    /**
     * Image steps: e.g. 45 gives coffee_progress_40, 100 and above give coffee_progress_100, any
     * negative gives coffee_progress_error.
     */
    public final void setProgress(int progress) {
        ((ImageView) findCachedView(R.id.progressImageView)).setImageResource(progress < 0 ? R.drawable.coffee_progress_error : (progress < 20 ? R.drawable.coffee_progress_0 : (progress < 40 ? R.drawable.coffee_progress_20 : (progress < 60 ? R.drawable.coffee_progress_40 : (progress < 80 ? R.drawable.coffee_progress_60 : (progress < 100 ? R.drawable.coffee_progress_80 : R.drawable.coffee_progress_100))))));
        int statusTextId = R.id.statusTextView;
        ((TextView) findCachedView(statusTextId)).setText(progress == 100 ? getContext().getString(R.string.coffee_done) : (progress < 0 ? getContext().getString(R.string.coffee_error) + " " + (-progress) : getContext().getString(R.string.coffee_preparing)));

        TextView descriptionTextView = (TextView) findCachedView(R.id.descriptionTextView);
        // The description shows only at exactly 100.
        descriptionTextView.setVisibility(progress == 100 ? VISIBLE : GONE);

        Button okButton = (Button) findCachedView(R.id.okButton);
        // && binds tighter than ||, so the button shows at 100 and for every negative value except
        // -13; e.g. -2 shows it, -13 hides it.
        okButton.setVisibility(progress == 100 || progress < 0 && progress != -13 ? VISIBLE : GONE);
            
        ((TextView) findCachedView(statusTextId)).setText(progress == 100 ? R.string.coffee_done : R.string.coffee_preparing);

        // This sets the final status text: a negative such as -7 shows the prefix followed by
        // CoffeeHelper.getErrorCode(7); exactly 100 keeps the done text; every other value keeps
        // the preparing text.
        if (progress < 0) {
            ((TextView) findCachedView(statusTextId)).setText("Błąd: " + CoffeeHelper.getErrorCode(-progress).toString());
        }
    }

    public final OnConfirmedListener getOnConfirmedListener() {
        return onConfirmedListener;
    }

    public final void setOnConfirmedListener(OnConfirmedListener listener) {
        this.onConfirmedListener = listener;
    }

    /**
     * Caches the result of findViewById per id; a null result is stored too, but since get then
     * returns null the lookup is simply repeated next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View res = (View) viewCache.get(id);

        if (res == null) {
            res = findViewById(id);
            // Stored under a boxed Integer so it matches the autoboxed key used by get.
            viewCache.put(Integer.valueOf(id), res);
        }

        return res;
    }

    
}
