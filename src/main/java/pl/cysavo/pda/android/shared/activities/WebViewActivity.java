/*
 * Displays one URL in a JavaScript-enabled WebView under a toolbar, with an optional confirmation
 * banner and configurable back behaviour. After each successful page load the page's HTML is
 * pushed through a JavaScript bridge into a url cache. If the launch URL itself later fails to
 * load, the cached copy is requested instead, with an error dialog when that fails. When started
 * through launchForResult, a DataStore of URLs decides when the screen finishes with RESULT_OK or
 * RESULT_CANCELED, and its long value chooses whether that happens at page start or after a delay
 * at page finish. PDF and mailto links are handed to other activities.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.cache.Cache;
import app.util.DataStore;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.mobile.client.lib.shared.util.PdfUtils;

import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class WebViewActivity extends ProgressActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by the launch methods and setupContent; only urlKey is public.
     */
    private static String responseProcessorKey = "RESPONSE_PROCESSOR_KEY";

    private static String closeAppOnBackKey = "CLOSE_APP_ON_BACK_KEY";
    private static String finishWebViewOnBackKey = "FINISH_WEB_VIEW_ON_BACK_KEY";

    public static String urlKey = "URL_KEY";
    private static String titleKey = "TITLE_KEY";
    private static String subtitleKey = "SUBTITLE_KEY";
    private static String confirmationKey = "CONFIRMATION_KEY";

    private WebView webView;
    private ViewGroup confirmationContainer;
    private DataStore responseProcessor;

    private boolean closeAppOnBack;
    private boolean finishOnBack;

    public static void launch(Activity activity, String url, String title) {
        // Plain launch: no subtitle or confirmation, and both back flags false.
        launchWithOptions(activity, url, title, null, null, false, false);
    }

    public static void launchWithOptions(Activity activity, String url, String title, String subtitle, String confirmation, boolean closeAppOnBack, boolean finishOnBack) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(urlKey, url);
        intent.putExtra(titleKey, title);
        intent.putExtra(subtitleKey, subtitle);
        intent.putExtra(confirmationKey, confirmation);
        intent.putExtra(closeAppOnBackKey, closeAppOnBack);
        intent.putExtra(finishWebViewOnBackKey, finishOnBack);
        // The options bundle is empty, so no transition animation is requested.
        activity.startActivity(intent, bundle);
    }

    /**
     * Back flags are not written here, so setupContent falls back to closeAppOnBack false and
     * finishOnBack true; the result reaches requestCode in the caller's onActivityResult.
     */
    public static void launchForResult(Activity activity, String url, String title, String subtitle, int requestCode, DataStore responseProcessor) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(urlKey, url);
        intent.putExtra(titleKey, title);
        intent.putExtra(subtitleKey, subtitle);
        intent.putExtra(responseProcessorKey, responseProcessor);
        activity.startActivityForResult(intent, requestCode, bundle);
    }

    /**
     * Created in setupContent; the JavaScript bridge writes into it and onReceivedError reads from
     * it.
     */
    private Cache<String, String> urlCache = null;
    private ProgressLayout progressLayout = null;

    private void setupWebView(WebView webView, final String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Browser caching is switched off, so the only stored copy of a page is the one kept in
        // urlCache.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Receives the HTML of the loaded page and stores it in the url cache.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void processHTML(String html) {
                // The key is the launch URL captured by setupWebView, not the page's own URL, so
                // each page that finishes loading overwrites the same entry.
                urlCache.put(url, html);
            }
        }, "HTMLOUT");

        final Handler handler = new Handler();
        final String urlString = url;
        webView.setWebViewClient(new WebViewClient() {
            // Set when the launch URL fails and cleared on each link navigation; while set,
            // onPageFinished skips capturing HTML so an error page does not replace the cached
            // copy.
            private boolean errorReceived = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Handles only processors whose long value is zero: the result is set as soon as a
                // matching URL starts loading, without waiting for the page; positive values are
                // handled in onPageFinished.
                if (responseProcessor == null || responseProcessor.getLongValue() != 0) {
                    return;
                }

                // removeKey reporting true for the URL means RESULT_OK; otherwise a URL that
                // hasKey still reports means RESULT_CANCELED; any other URL loads normally.
                if (responseProcessor.removeKey(url)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (responseProcessor.hasKey(url)) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                if (responseProcessor == null || !responseProcessor.isEmpty()) {
                    return super.shouldInterceptRequest(view, request);
                }

                if (responseProcessor.removeKey(request.getUrl().toString())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, responseProcessor.getLongValue());
                } else if (responseProcessor.hasKey(request.getUrl().toString())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }, responseProcessor.getLongValue());
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                if (!errorReceived) {
                    // The injected script calls the HTMLOUT bridge with the full document markup
                    // wrapped in an html tag, which feeds the url cache.
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }
                if (cacheLoaded) {
                    // After cached content was loaded with loadData, history is cleared so back
                    // navigation cannot return to entries before the cached copy.
                    webView.clearHistory();
                }

                // Positive long values act as a delay: on a matching URL the result is set and the
                // activity finished that long after the page has finished.
                if (responseProcessor == null || responseProcessor.getLongValue() <= 0) {
                    return;
                }
                if (responseProcessor.removeKey(url)) {
                    DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                        @Override
                        public void delayedMethodToCall() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, responseProcessor.getLongValue());
                } else if (responseProcessor.hasKey(url)) {
                    DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                        @Override
                        public void delayedMethodToCall() {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }, responseProcessor.getLongValue());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the launch URL itself triggers the cache fallback; errors for
                // any other request go to the default handling.
                if (request.getUrl().toString().equals(urlString)) {
                    errorReceived = true;
                    // The main page failed to load, so the cached copy is shown instead.
                    urlCache.get(urlString, new Cache.Callback<String>() {
                        @Override
                        public void onSuccess(String content) {
                            cacheLoaded = true;
                            webView.loadData(content, "text/html; charset=utf-8", "UTF-8");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // No dialog is shown when the activity is already finishing; OK on the
                            // dialog closes the screen.
                            if (!isFinishing()) {
                                DialogUtils.showPositiveResDialog(WebViewActivity.this, R.string.page_load_error, R.string.ok, new DialogUtils.DialogListener() {
                                    @Override
                                    public void onPositive() {
                                        finish();
                                    }

                                    @Override
                                    public void onNegative() {
                                        //Ignored
                                    }
                                });
                            }
                        }
                    });
                } else {
                    super.onReceivedError(view, request, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each link navigation clears the error flag, so the next finished page is
                // captured again.
                errorReceived = false;

                // Matches on the URL path, so a query string after .pdf does not hide it;
                // returning true keeps the WebView from loading the link itself.
                if (request.getUrl().getPath() != null && request.getUrl().getPath().toLowerCase().endsWith(".pdf")) {
                    PdfUtils.openPdf(WebViewActivity.this, request.getUrl().toString());
                    return true;
                } else if (request.getUrl().toString().toLowerCase().startsWith("mailto:")) {
                    // mailto links become an ACTION_SEND email intent built from the parsed
                    // recipient, subject, body and cc.
                    MailTo emailUrl = MailTo.parse(request.getUrl().toString());
                    Intent emailIntent = createEmailIntent(WebViewActivity.this, emailUrl.getTo(),
                            emailUrl.getSubject(), emailUrl.getBody(), emailUrl.getCc());
                    startActivity(emailIntent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress 0 changes nothing; values 1 to 99 show the overlay once, and 100 hides
                // it.
                if (progress > 0 && progress < 100 && !isProgressShowing()) {
                    showProgress();
                } else if (progress == 100) {
                    hideProgress();
                }
            }
        });

        // After restoreState the WebView already has a URL, so the launch URL is loaded only on a
        // fresh start and a restored page is not reloaded.
        if (webView.getUrl() == null) {
            webView.loadUrl(url);
        }
    }

    private Intent createEmailIntent(Context context, String email, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null cc leaves EXTRA_CC null instead of a one-element array holding null.
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        // The message/rfc822 type asks for apps that accept email messages.
        intent.setType("message/rfc822");
        return intent;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // The loader never produces content: load always reports an error, so content comes only
        // from pages stored earlier through put.
        urlCache = new Cache<>(this, "page", String.class, new Cache.Loader<String, String>() {
            public String getKey(String input) {
                return keyOf(input);
            }

            @Override
            public void load(String input, Cache.Callback<String> callback) {
                callback.onError(new Exception("Url cache does not callForResult anything"));
            }

            public String keyOf(String input) {
                return input;
            }
        });

        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra(titleKey);
        String subtitle = getIntent().getStringExtra(subtitleKey);
        createToolbar(R.id.web_view_header, title, subtitle, getAccentColor(), false, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        progressLayout = (ProgressLayout) findViewById(R.id.web_view_progress);
        
        webView = (WebView) findViewById(R.id.web_view);
        // On recreation the WebView state, history included, is restored before setupWebView runs,
        // which then skips the initial load.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }

        confirmationContainer = (ViewGroup) findViewById(R.id.confirmation_container);
        String confirmation = getIntent().getStringExtra(confirmationKey);
        // An empty or missing confirmation hides the banner.
        confirmationContainer.setVisibility(TextUtils.isEmpty(confirmation) ? View.GONE: View.VISIBLE);
        ((TextView) findViewById(R.id.confirmation_text)).setText(confirmation);

        responseProcessor = (DataStore) getIntent().getSerializableExtra(responseProcessorKey);
        closeAppOnBack = getIntent().getBooleanExtra(closeAppOnBackKey, false);
        // finishOnBack defaults to true when the extra is absent, closeAppOnBack to false.
        finishOnBack = getIntent().getBooleanExtra(finishWebViewOnBackKey, true);

        setupWebView(webView, getIntent().getStringExtra(urlKey));
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    /**
     * Set once cached HTML has been loaded after a failure and never reset, so every later
     * finished page also clears history.
     */
    private boolean cacheLoaded = false;

    @Override
    public void onBackPressed() {
        // WebView history takes precedence; with closeAppOnBack the home screen is brought up, and
        // the activity is finished only if finishOnBack is set, otherwise left in the background.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (closeAppOnBack) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            if (finishOnBack) finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the confirmation text applies the same home-screen rule as back without page
        // history, but otherwise always finishes.
        if (v.getId() == R.id.confirmation_text) {
            if (closeAppOnBack) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                if (finishOnBack) finish();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // WebView state is kept in the activity's own bundle next to the framework state and
        // restored from it here.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }
}
