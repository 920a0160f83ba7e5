/*
 * An overlay that shows parking details as HTML in a WebView, with a button that starts navigation
 * to the parking's coordinates. initViews inflates the layout and finds the WebView through
 * overridable getters, so a subclass can swap the layout or the view id. bind stores the data and
 * loads the HTML. A tap on the inflated root removes the overlay from its parent.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.client.android.core.shared.util.NavigationHelper;

import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDetailData;

public class ParkingDetailView extends FrameLayout {

    protected ParkingData parkingData;
    protected ParkingDetailData parkingDetail;
    protected WebView webView;
    protected MaterialButton reserveButton;

    public ParkingDetailView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Called from the constructor through initViews, so overrides of this and getLayoutResId run
     * before a subclass's own fields are initialised.
     */
    protected int getWebViewResId() {
        return R.id.web_view;
    }

    protected int getLayoutResId() {
        return R.layout.parking_detail_view_b;
    }

    protected void initViews() {

        View view = FrameLayout.inflate(getContext(), getLayoutResId(), null);
        addView(view);

        // The parent must be a ViewGroup, or the cast throws when the root is tapped.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(ParkingDetailView.this);
            }
        });

        // Looked up after addView, so the search covers the inflated layout.
        webView = (WebView) findViewById(getWebViewResId());
        webView.getSettings().setJavaScriptEnabled(true);

        // The button is optional in the layout, hence the null check below.
        reserveButton = (MaterialButton) findViewById(R.id.navigate_button);

        if (reserveButton != null) {
            reserveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads parkingData at click time, so bind must come first. The coordinates
                    // are divided by 1e6 to give degrees, for example 52229675 becomes 52.229675.
                    NavigationHelper.navigate(getContext(),
                            new LatLng(parkingData.Lat / 1e6, parkingData.Lon / 1e6),
                            parkingData.getName(getContext())
                    );
                }
            });
        }
    }

    public void bind(ParkingData parkingData, ParkingDetailData parkingDetail) {
        this.parkingData = parkingData;
        this.parkingDetail = parkingDetail;

        if(webView!=null) {
            // With a null base URL, the HTML from parkingDetail.Html is loaded as inline data in
            // UTF-8.
            webView.loadDataWithBaseURL(null, parkingDetail.Html, "text/html; charset=utf-8", "UTF-8", null);
            // A fully transparent background lets the layout behind the WebView show through.
            webView.setBackgroundColor(0x00000000);
        }
    }

    public ParkingDetailData getParkingDetailData() {
        return parkingDetail;
    }
}
