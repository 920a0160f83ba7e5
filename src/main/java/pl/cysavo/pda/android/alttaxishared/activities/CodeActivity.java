/*
 * Turns the coupon screen into code activation. submitCoupon passes the entered code and the
 * current user's email to the trip manager's activateCode, with no callback.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;

public class CodeActivity extends CouponActivity
{
    /**
     * Started without a request code, so the caller gets no result from this screen.
     */
    public static void start(Activity activity)
    {
        Intent intent = new Intent(activity, CodeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void submitCoupon(String code)
    {
        getTripManager().activateCode(code, SelneRiaEngine.getCurrentUser().Email, null);
    }

    @Override
    protected String getSubtitle()
    {
        return getString(R.string.code_subtitle);
    }

    @Override
    protected String getHeaderText()
    {
        return getString(R.string.code_header);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For an OK result on request 10001, the parent handles it first and then this screen
        // finishes; every other result goes only to the parent.
        if(resultCode == Activity.RESULT_OK && requestCode == 10001)
        {
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
