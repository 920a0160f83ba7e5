/*
 * Lets the user add a payment card through a server-provided page shown in a WebView. The activity
 * is started with a payment type. For UnspecifiedCreditCard it first asks for an invoice payer
 * (request 209); it then asks the trip manager to submit a card payment, whose result URL is
 * loaded. When data is ready, the WebView gets JavaScript, a bridge named AndroidCardInterface,
 * progress tracking and a client. The client treats URLs matching the application's pattern as
 * completion, opens PDFs externally, and reports load errors. The result is RESULT_OK after the
 * completion dialog is confirmed, and RESULT_CANCELED on cancel or submission error.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.webview.CreditCardBridge;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class AddCreditCardActivity extends BaseOrderActivity {

    /**
     * Assigned in setupContent, then configured in onSelneRiaDataReady; its saved state is kept in
     * the instance bundle.
     */
    private WebView webView;

    /**
     * Replaced in setupContent by the intent extra; it decides whether a payer must be picked
     * first and which completion texts are shown.
     */
    private ClientPaymentData.Types paymentDataType = ClientPaymentData.Types.Unknown;
    /**
     * Null until a payer is picked for request 209; passed unchanged to submitCardPayment
     * otherwise.
     */
    private String invoicePayerId = null;

    private TextView hintView;
    //--------------------------------------------------------------------------------------------------
    private void updateHintVisibility(){

        // Obtain a reference to the content view.
        final View parentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Each call adds a new listener that runs on every layout pass, not once. The threshold is
        // in pixels: a progress layout 900 px tall hides the hint, 1200 px shows it.
        parentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout() {
                        // Hide the hint when there is little vertical space.
                        if(getProgressLayout().getHeight() < 1000) {
                            hintView.setVisibility(View.GONE);
                        } else {
                            hintView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public static void start(Activity activity, ClientPaymentData.Types paymentDataType, int requestCode){
        Intent intent = new Intent(activity, AddCreditCardActivity.class);
        // A null type becomes UnspecifiedCreditCard, so the payer-selection step runs.
        intent.putExtra("PAYMENT_DATA_TYPE", paymentDataType == null ? ClientPaymentData.Types.UnspecifiedCreditCard : paymentDataType);

        activity.startActivityForResult(intent, requestCode);
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.progressLayout);
    }
    //--------------------------------------------------------------------------------------
    private void startPayment(){
        // Relies on paymentDataType having been set in setupContent.
        if(this.paymentDataType == ClientPaymentData.Types.UnspecifiedCreditCard){
            // The invoice payer has to be chosen first (request code 209).
            SelectInvoicePayerActivity.start(this, 209, null, null);
        } else {
            // Success loads the returned page; any error cancels and closes the screen.
            getTripManager().submitCardPayment(paymentDataType, invoicePayerId, new RequestEngine.Callback<String>() {
                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String url) {
                    webView.loadUrl(url);
                }

                @Override
                public void onError(int errorCode) {
                    setResult(Activity.RESULT_CANCELED);
                    supportFinishAfterTransition();
                }
            });
        }
    }
    //--------------------------------------------------------------------------------------


    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    public boolean isRentScreenActive() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // setupContent restores from the same bundle when it is non-null, so here the WebView
        // state is restored a second time.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activityAddCreditCard);

        // No null fallback here; start() always puts a non-null type in the extra.
        ClientPaymentData.Types paymentDataType = (ClientPaymentData.Types)getIntent().getSerializableExtra("PAYMENT_DATA_TYPE");
        this.paymentDataType = paymentDataType;

        int toolbarId = R.id.addCardToolbar;
        // Only CompanyCreditCard gets the company title; every other type ends with addCardTitle,
        // because the inner test repeats the outer one.
        String headerTitle = getString(paymentDataType == ClientPaymentData.Types.CompanyCreditCard ? R.string.addCompanyCardTitle : (paymentDataType == ClientPaymentData.Types.CompanyCreditCard ? R.string.addCardTitleVariant : R.string.addCardTitle));
        createToolbar(toolbarId, headerTitle, null, getAccentColor(),
                false, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toolbar navigation leaves without a card and reports a cancel.
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });

        webView = findViewById(R.id.cardWebView);
        hintView = findViewById(R.id.cardHint);

        // Restoring gives the WebView a URL again, so onSelneRiaDataReady will not start a new
        // payment.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }

        updateHintVisibility();
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean keepData) {
        final WebSettings webSettings = webView.getSettings();
        // The card page needs scripts, and the bridge below is reachable only from JavaScript.
        webSettings.setJavaScriptEnabled(true);

        // The card page reports its result through this bridge.
        CreditCardBridge creditCardBridge = new CreditCardBridge(this);
        webView.addJavascriptInterface(creditCardBridge, "AndroidCardInterface");

        // Set WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the progress once for any value from 1 to 99 and hides it at 100; a value
                // of 0 changes nothing.
                if (newProgress > 0 && newProgress < 100 && !isProgressShowing()) {
                    showProgress();
                } else if (newProgress == 100) {
                    hideProgress();
                }
            }

        });

        // Set WebView client
        webView.setWebViewClient(new WebViewClient() {

            // URL of the page whose load started last; onReceivedHttpError reports only errors for
            // exactly this URL, so failing sub-resources stay silent.
            private String lastUrl = null;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                this.lastUrl = url;

                logger.info("AddCreditCardActivity, loadingUrl: " + url);
                // A URL matching the application's pattern counts as completion: the card-added
                // dialog is shown instead of the default handling.
                if (SelneRiaApplication.getInstance().matchesPattern(url)) {
                    showFailureDialog(null);
                } else if (url.toUpperCase().endsWith(".pdf".toUpperCase()) &&
                        !url.toUpperCase().startsWith("https://docs.google.com/viewer?url=".toUpperCase())) {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(Uri.parse(url), "application/pdf");

                    try {
                        // Tries an installed PDF viewer first; if none exists, the file is shown
                        // through the Google Docs viewer inside the WebView.
                        view.getContext().startActivity(pdfIntent);
                    } catch (ActivityNotFoundException e) {
                        final String googleDocs = "https://docs.google.com/viewer?url=";
                        webView.loadUrl(googleDocs + url);
                    }
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame errors raise the dialog, and only while the activity is not
                // finishing; the error code and description are logged on Android N and later
                // only.
                if (!isFinishing() && request.isForMainFrame()) {
                    logger.error("Error during credit card adding - " +
                            ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                                    error.getErrorCode() + ": " + error.getDescription() : "") +
                            "; request: " + request.getUrl() + "; error: " + error.toString());
                    DialogUtils.showInfoDialog(AddCreditCardActivity.this, R.string.cardAddingError);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors are shown only when the activity is alive, the URL is not the
                // completion pattern, and the URL is the page currently being loaded.
                if (!isFinishing() && !SelneRiaApplication.getInstance().matchesPattern(request.getUrl().toString()) &&
                        lastUrl != null && request.getUrl().toString().equals(lastUrl)) {
                    logger.error("Http error during credit card adding - " + errorResponse.getStatusCode() + ": " +
                            errorResponse.getReasonPhrase() + "; request: " + request.getUrl() + "; error: " + errorResponse.toString());
                    DialogUtils.showInfoDialog(AddCreditCardActivity.this, R.string.cardAddingError);
                }
            }

        });

        // Starts a payment only when nothing is loaded yet, so a restored or running page is not
        // replaced.
        if (webView.getUrl() == null) {
            this.startPayment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 601 with OK restarts the payment if nothing is loaded; 601 without OK cancels
        // and closes. Request 209 with OK submits using the chosen payer. All other cases go to
        // the base class.
        if (resultCode == RESULT_OK) {
            if(requestCode == 601 && webView.getUrl() == null){
                startPayment();
            } else if(requestCode == 209){
                // Expects a non-null result intent carrying the payer under this key.
                ClientInvoicePayer payer = (ClientInvoicePayer)data.getSerializableExtra("SELECTED_PAYER_RESULT_KEY");
                invoicePayerId = payer.InvoicePayerDescriptorId;
                getTripManager().submitCardPayment(paymentDataType, invoicePayerId, new RequestEngine.Callback<String>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String url) {
                        webView.loadUrl(url);
                    }

                    @Override
                    public void onError(int errorCode) {
                        setResult(Activity.RESULT_CANCELED);
                        supportFinishAfterTransition();
                    }
                });
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if(requestCode == 601) {
                setResult(Activity.RESULT_CANCELED);
                supportFinishAfterTransition();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        webView.saveState(outState);
    }
    //------------------------------------------------------------------------------
    public void showFailureDialog(String msg){

        // The addition is logged before the dialog, even when the activity is finishing and no
        // dialog appears.
        logCreditCardAdded(paymentDataType);

        int title = R.string.cardAddedTitle;
        int text = R.string.cardAddedMessage;
        // A personal card for a user with an InvoiceNip gets the invoice texts; this needs a
        // current user to be present.
        if(this.paymentDataType == ClientPaymentData.Types.PersonalCreditCard && SelneRiaEngine.getCurrentUser().InvoiceNip != null){
            title = R.string.cardAddedInvoiceTitle;
            text = R.string.cardAddedInvoiceMessage;
        }

        // No dialog, and therefore no result, is set once the activity is finishing.
        if (!isFinishing())
            DialogUtils.showTitledDialog(this, text, title,
                    R.string.ok, new DialogUtils.DialogListener() {
                        @Override
                        public void onPositive() {
                            // RESULT_OK is returned only after the user confirms the dialog.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
    }
    //-----------------------------------------------------------------------------
    public void showMessageDialog(String msg){

        // Shows msg under the card error title; confirming reports a cancel and closes.
        if (!isFinishing())
            DialogUtils.showTitledDialogWithButton(this, msg,
                    getString(R.string.cardErrorTitle),
                    getString(R.string.ok),
                    new DialogUtils.DialogListener() {
                        @Override
                        public void onPositive() {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
    }
}
