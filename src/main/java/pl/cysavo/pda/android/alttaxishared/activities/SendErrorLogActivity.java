/*
 * Shows a confirmation window for sending logs. The send button sends them through SelneRiaEngine
 * behind a progress indicator and closes the window when the request ends, while any other clicked
 * view closes it without sending.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.history.tasks.RequestEngine.Callback;

import pl.cysavo.pda.android.shared.activities.ProgressActivity;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Okno potwierdzenia wysłania logów.
 */
public class SendErrorLogActivity extends ProgressActivity implements View.OnClickListener {
	
	private void sendErrorLog() {
		showProgress();
    	// The window is closed in onFinished whatever the outcome; onError and onSuccess do
    	// nothing.
    	SelneRiaEngine.sendLogs(true, "Nieprzechwycony wyjątek (wywałka aplikacji)", new Callback<Void>() {
			
			@Override public void onFinished() {
				// View work is skipped once the activity is already finishing.
				if (isFinishing()) {
					return;
				}
				
				hideProgress();
				supportFinishAfterTransition();
			}
			
			@Override public void onError(int errorCode) {
			}

			@Override public void onSuccess(Void results) {
			}
		});
    	
	}
	
	@Override protected void setupContent(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, and touches outside the window do
		// not close it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		
		setContentView(R.layout.activitySendErrorLog);
		
        // Toolbar:
    	createToolbar(R.id.toolbar, getString(R.string.sendErrorLogTitle), null, getToolbarNavigationIcon(), true, null, new View.OnClickListener() {
        	@Override public void onClick(View view) {
        		supportFinishAfterTransition();
        	}
        });
	}
	
	@Override public ProgressLayout getProgressLayout() {
		return (ProgressLayout)findViewById(R.id.sendLogProgressLayout);
	}
	
	@Override public void onClick(View v) {
		if (v.getId() == R.id.sendLogButton) {
			sendErrorLog();
		}
		else {
			supportFinishAfterTransition();
		}
	}
}
