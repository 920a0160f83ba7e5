/*
 * Runs blocking HTTP requests through DataEngine and reports the outcome to a Callback as
 * onSuccess or onError, then onFinished. execute2 turns the body into JSON and sends it as POST,
 * GET or otherwise PATCH. It then reads the reply as a numeric code, an ErrorData object or the
 * expected type; uploadFile does the same for a file, without the ErrorData step. RequestTask and
 * FileRequestTask run these in the background, store the outcome in fields and replay it to the
 * caller's callback in onPostExecute. Authorization comes from the static loginModel, which the
 * static onFinished clears.
 */
package app.history.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.shared.data.ErrorData;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

@SuppressWarnings("ALL")
public abstract class RequestEngine {
    protected static Logger logger = LoggerFactory.getLogger(RequestEngine.class);

    /**
     * Shared credentials for every request with authorization; null means logged out, as
     * isLoggedIn reports.
     */
    protected static LoginModel loginModel;

    /**
     * The upload runs even when callback is null; only the reply handling is skipped. A reply that
     * parses as an Integer is a code: negative goes to onError, zero or positive goes to onSuccess
     * as that Integer, or as null for Void. Any other non-empty text is parsed as resultType.
     */
    protected static <V> void uploadFile(String url, String endPoint, File file, Class<V> resultType, boolean useAutorization, HashMap<String, String> headers, Callback<V> callback) {
        Object out = null;
        try {
            String inputDataJson = null;
            inputDataJson = DataEngine.uploadFile(url + endPoint, useAutorization ? getAuthToken() : null, file, headers);
            out = inputDataJson;
            if (callback == null)
                return;
            try {
                out = DataEngine.deserializeByClass(inputDataJson, Integer.class);
            } catch (Exception e) {
                // not an error code: empty responses fail, anything else is read as the result type
                if (out == null || "".equals(out) || "null".equals(out)) {
                    callback.onError(-1);
                    callback.onFinished();
                    return;
                }
                out = DataEngine.deserializeByClass(inputDataJson, resultType);
            }
            if (out instanceof Integer && (Integer) out < 0) {
                callback.onError((int) out);
                callback.onFinished();
                return;
            }
            // For Void the parsed value is dropped and null is reported.
            callback.onSuccess(resultType == Void.class ? null : (V) out);
            callback.onFinished();
        } catch (final IOException e) {
            // The three sentinel codes sit at the bottom of the int range: -2147483647 is
            // Integer.MIN_VALUE + 1, unknown errors are + 2 and timeouts in execute2 are + 3.
            logger.error("Engine; " + e.toString());
            if (callback != null) {
                // connection error
                callback.onError(-2147483647);
                callback.onFinished();
            }
        } catch (final Exception ex2) {
            logger.error("Engine; " + ex2.toString());
            if (callback != null) {
                // unknown error
                callback.onError(-2147483646);
                callback.onFinished();
            }
        }
    }

    /**
     * Works on the calling thread and sends the request even when callback is null. errorMessages
     * and isCardRequest are only passed on to DataEngine.
     */
    public static <V> void execute2(String url, String endPoint, Object inputDataObj, Class<V> resultType, boolean useAutorization, DataEngine.HttpMethod httpMethod, HashMap<String, String> headers, HashMap<Integer, String> errorMessages, boolean isCardRequest, Callback<V> callback) {
        String requestUrl = url + endPoint;
        String inputDataJson = null;
        String out = null;
        Object result = null;
        try {
            inputDataJson = JsonUtils.toJson(inputDataObj);

            // Any method other than POST or GET, including null, is sent as PATCH.
            if (httpMethod == DataEngine.HttpMethod.POST)
                out = DataEngine.post(requestUrl, inputDataJson, useAutorization ? getAuthToken() : null, headers, errorMessages, isCardRequest);
            else if (httpMethod == DataEngine.HttpMethod.GET)
                out = DataEngine.getWithAuthorization(requestUrl, useAutorization ? getAuthToken() : null, headers, errorMessages, isCardRequest);
            else
                out = DataEngine.patch(requestUrl, inputDataJson, useAutorization ? getAuthToken() : null, headers, errorMessages, isCardRequest);

            if (callback == null )
                return;
            // An empty body is a success only when V is String or Void (a Void result is always
            // null). For any other type, an empty, null or literal "null" response becomes error -1.
            if ((resultType.getSimpleName().equals("String") || resultType == Void.class) && out != null && out.equals("")) {
                callback.onSuccess(resultType == Void.class ? null : (V) out);
                callback.onFinished();
                return;
            } else if(out == null || out.equals("") || out.equals("null")) {
                callback.onError(-1);
                callback.onFinished();
                return;
            }

            // Example: body "-3" parses as Integer -3 and ends in onError(-3). Body "5" with
            // resultType String is reported as the raw text "5"; with most other types it is
            // reported as the Integer 5, or null for Void.
            try {
                result = DataEngine.deserializeByClass(out, Integer.class);
                if (resultType == String.class && result instanceof Integer && (Integer) result >= 0)
                    result = out;
            } catch (Exception e) {
                // not an error code: try an error object first, then the expected type
                try {
                    // An ErrorData counts only when Code is nonzero and Description is set, so one
                    // with Code 12 ends in onError(12). With Code 0 the body falls through to
                    // parsing as resultType.
                    ErrorData errorData = DataEngine.deserializeByClass(out, ErrorData.class);
                    if (errorData.Code != 0 && errorData.Description != null) {
                        result = errorData;
                    } else {
                        result = DataEngine.deserializeByClass(out, resultType);
                    }
                } catch (JsonSyntaxException ex) {
                    try {
                        result = DataEngine.deserializeByClass(out, resultType);
                    } catch (JsonSyntaxException e2) {
                        // When the body is not valid JSON for resultType, a String result gets the
                        // raw body and any other type gets null, which still goes to onSuccess.
                        result = resultType.getSimpleName().equals("String") ? out : null;
                        logger.error(out.toString());
                    }
                }
            }

            // Only negative Integers are errors here, while an ErrorData reports its own Code,
            // which can be positive.
            if (result instanceof Integer && (Integer) result < 0)
                callback.onError((int) result);
            else if (result instanceof ErrorData) {
                ErrorData error = (ErrorData) result;
                callback.onError(error.Code);
            } else
                callback.onSuccess(resultType == Void.class ? null : (V) result);

            callback.onFinished();

        } catch (InterruptedIOException e2) {
            Log.w("Engine", e2.toString());
            logger.warn("Engine; " + e2.toString() + "; url: " + requestUrl);
            if (callback != null) {
                // timeout
                callback.onError(-2147483645);
                callback.onFinished();
            }
        } catch (IOException e2) {
            NetworkMonitor.setEnabled(false);
            Log.e("Engine", e2.toString());
            logger.error("Engine; " + e2.toString() + "; url: " + requestUrl);
            if (callback != null) {
                // connection error
                callback.onError(-2147483647);
                callback.onFinished();
            }
        } catch (Exception e2) {
            Log.e("Engine", e2.toString());
            logger.error("Engine; " + e2.toString() + "; url: " + requestUrl);
            if (callback != null) {
                // unknown error
                callback.onError(-2147483646);
                callback.onFinished();
            }
        }
    }



    /**
     * The inner callback only stores the outcome, and onPostExecute replays it on the UI thread.
     * resultCode 0 can mean success because every onError path in execute2 passes a nonzero code.
     */
    public static class RequestTask<V> extends AsyncTask<Void, Void, Void> {

        protected String url, path;
        protected Object body;
        protected Class<V> responseType;
        protected boolean useAuth;
        protected DataEngine.HttpMethod method;
        protected HashMap<String, String> headers;
        protected HashMap<Integer, String> errorMessages;
        protected boolean ignoreCache;

        protected int resultCode = 0;
        protected V result;
        protected Callback<V> callback;

        public RequestTask(String url, String path, Object body, Class<V> responseType, boolean useAuth, DataEngine.HttpMethod method, HashMap<String, String> headers, HashMap<Integer, String> errorMessages, boolean isCardRequest, Callback<V> callback) {
            this.url = url;
            this.path = path;
            this.body = body;
            this.responseType = responseType;
            this.useAuth = useAuth;
            this.method = method;
            this.headers = headers;
            this.errorMessages = errorMessages;
            // isCardRequest is stored as ignoreCache and passed back to execute2 in the same
            // position.
            this.ignoreCache = isCardRequest;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RequestEngine.execute2(url, path, body, responseType, useAuth, method, headers, errorMessages,
                    ignoreCache, new Callback<V>() {
                        @Override
                        public void onError(int code) {
                            resultCode = code;
                        }

                        @Override
                        public void onSuccess(V data) {
                            result = data;
                        }

                        @Override
                        public void onFinished() { }
                    });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // With a null callback the request still runs and only the outcome is dropped.
            if (callback != null) {
                if (resultCode == 0)
                    callback.onSuccess(result);
                else
                    callback.onError(resultCode);
                callback.onFinished();
            }
        }

    }

    /**
     * Uploads through uploadFile and keeps only the error code. The parsed response of type V is
     * discarded, and the caller's Callback<Void> gets null on success.
     */
    public static class FileRequestTask<V> extends AsyncTask<Void, Void, Void> {

        protected String url, path;
        protected Class<V> responseType;
        protected boolean useAuth;
        protected HashMap<String, String> headers;
        protected File file;

        protected int errorCode = 0;
        protected Callback<Void> callback;

        public FileRequestTask(String url, String path, File file, Class<V> responseType, boolean useAuth, HashMap<String, String> headers, Callback<Void> callback) {
            this.url = url;
            this.path = path;
            this.file = file;
            this.responseType = responseType;
            this.useAuth = useAuth;
            this.headers = headers;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RequestEngine.uploadFile(url, path, file, responseType, useAuth, headers, new Callback<V>() {
                @Override
                public void onError(int code) {
                    errorCode = code;
                }

                @Override
                public void onSuccess(V data) {
                    errorCode = 0;
                }

                @Override
                public void onFinished() { }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (callback != null) {
                if (errorCode == 0)
                    callback.onSuccess(aVoid);
                else
                    callback.onError(errorCode);
                callback.onFinished();
            }
        }

    }

    public interface SuccessCallback<V> {
        public void onSuccess(V out);
    }

    public interface ErrorCallback {
        public void onError(int errorCode);
    }

    public interface FinishListener {
        public void onFinished();
    }

    /**
     * Both tasks call onFinished after either onSuccess or onError.
     */
    public interface Callback<V> extends SuccessCallback<V>, ErrorCallback, FinishListener {
    }
    /**
     * This static method clears the login, after which isLoggedIn returns false and getAuthToken
     * passes null to buildBasicAuth.
     */
    public static void onFinished() {
        loginModel = null;
    }

    public static String getAuthToken() {
        return DataEngine.buildBasicAuth(loginModel);
    }

    public static boolean isLoggedIn() {
        return loginModel != null;
    }
}
