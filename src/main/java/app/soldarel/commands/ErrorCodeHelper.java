/*
 * Turns numeric error codes into string resources, shows them as dialogs, and offers helpers that
 * sort codes into groups. resolveErrorString picks a text for each code and can let client object
 * data swap it. handleError uses that choice to decide whether to ask the server for a
 * description, show a logout dialog for ignorable codes, or show a dialog specific to the code.
 * Dialogs for the same code are throttled through the static lastErrorCode and lastErrorTime,
 * which every caller in the process shares. The showError and showErrorDialog overloads all end in
 * handleError without forcing, and the is* methods are plain lookups by code.
 */
package app.soldarel.commands;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.Date;

import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.DialogUtils.DialogListener;
import app.util.ResourceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.alttaxishared.activities.BaseDrawerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity;
import pl.cysavo.pda.android.alttaxishared.apiresponse.GetErrorCodeDetailsResponse;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class ErrorCodeHelper {

    private static Logger logger = LoggerFactory.getLogger(ErrorCodeHelper.class);

    /**
     * Passes no client data and no context, so the result is the plain mapping with no per-object
     * substitution.
     */
    public static int getErrorStringId(int errorCode) {
        return resolveErrorString(errorCode, null, null);
    }

    /**
     * Returns R.string.defaultErrorText for any code without a case, including 0 and every
     * positive code except 1. handleError treats that default as the signal to ask the server for
     * a description.
     */
    public static int resolveErrorString(
            int errorCode,
            ClientObjDataExtended clientOrderData,
            Context context) {
        int errorTextId;
        errorTextId = R.string.defaultErrorText;

        // Maps the error code to its text resource; codes without a mapping keep the default text
        switch (errorCode) {
            case -10000:
                errorTextId = R.string.errorCodeMinus10000;
                break;
            case 1:
                errorTextId = R.string.errorCode1;
                break;
            // Shares the text of -4, and isFatalCode treats the two codes alike. This code and the
            // next two are the three values just above Integer.MIN_VALUE; MIN_VALUE itself has no
            // case and gets the default.
            case -2147483647:
                errorTextId = R.string.errorCodeMinus4;
                break;
            case -2147483646:
                errorTextId = R.string.errorCodeMinus2147483646;
                break;
            case -2147483645:
                errorTextId = R.string.errorCodeMinus2147483645;
                break;
            case -168:
                errorTextId = R.string.errorCodeMinus168;
                break;
            case -167:
                errorTextId = R.string.errorCodeMinus167;
                break;
            case -166:
                errorTextId = R.string.errorCodeMinus166;
                break;
            case -165:
                errorTextId = R.string.errorCodeMinus165;
                break;
            case -164:
                errorTextId = R.string.errorCodeMinus164;
                break;
            case -163:
                errorTextId = R.string.errorCodeMinus163;
                break;
            case -162:
                errorTextId = R.string.errorCodeMinus162;
                break;
            case -161:
                errorTextId = R.string.errorCodeMinus161;
                break;
            case -160:
                errorTextId = R.string.errorCodeMinus160;
                break;
            case -159:
                errorTextId = R.string.errorCodeMinus159;
                break;
            case -158:
                errorTextId = R.string.errorCodeMinus158;
                break;
            case -157:
                errorTextId = R.string.errorCodeMinus157;
                break;
            case -156:
                errorTextId = R.string.errorCodeMinus156;
                break;
            case -155:
                errorTextId = R.string.errorCodeMinus155;
                break;
            case -154:
                errorTextId = R.string.errorCodeMinus154;
                break;
            case -153:
                errorTextId = R.string.errorCodeMinus153;
                break;
            case -147:
                errorTextId = R.string.errorCodeMinus147;
                break;
            case -146:
                errorTextId = R.string.errorCodeMinus146;
                break;
            case -145:
                errorTextId = R.string.errorCodeMinus145;
                break;
            case -144:
                errorTextId = R.string.errorCodeMinus144;
                break;
            case -143:
                errorTextId = R.string.errorCodeMinus143;
                break;
            case -142:
                errorTextId = R.string.errorCodeMinus142;
                break;
            case -141:
                errorTextId = R.string.errorCodeMinus141;
                break;
            case -140:
                errorTextId = R.string.errorCodeMinus140;
                break;
            case -134:
                errorTextId = R.string.errorCodeMinus134;
                break;
            case -133:
                errorTextId = R.string.errorCodeMinus133;
                break;
            case -132:
                errorTextId = R.string.errorCodeMinus132;
                break;
            case -131:
                errorTextId = R.string.errorCodeMinus131;
                break;
            case -130:
                errorTextId = R.string.errorCodeMinus130;
                break;
            case -126:
                errorTextId = R.string.errorCodeMinus126;
                break;
            case -125:
                errorTextId = R.string.errorCodeMinus125;
                break;
            case -124:
                errorTextId = R.string.errorCodeMinus124;
                break;
            case -123:
                errorTextId = R.string.errorCodeMinus123;
                break;
            case -122:
                errorTextId = R.string.errorCodeMinus122;
                break;
            case -121:
                errorTextId = R.string.errorCodeMinus121;
                break;
            case -120:
                errorTextId = R.string.errorCodeMinus120;
                break;
            case -119:
                errorTextId = R.string.errorCodeMinus119;
                break;
            case -118:
                errorTextId = R.string.errorCodeMinus118;
                break;
            case -117:
                errorTextId = R.string.errorCodeMinus117;
                break;
            case -116:
                errorTextId = R.string.errorCodeMinus116;
                break;
            case -115:
                errorTextId = R.string.errorCodeMinus115;
                break;
            case -114:
                errorTextId = R.string.errorCodeMinus114;
                break;
            case -113:
                errorTextId = R.string.errorCodeMinus113;
                break;
            case -112:
                errorTextId = R.string.errorCodeMinus112;
                break;
            case -111:
                errorTextId = R.string.errorCodeMinus111;
                break;
            case -110:
                errorTextId = R.string.errorCodeMinus110;
                break;
            case -109:
                errorTextId = R.string.errorCodeMinus109;
                break;
            case -108:
                errorTextId = R.string.errorCodeMinus108;
                break;
            case -107:
                errorTextId = R.string.errorCodeMinus107;
                break;
            case -106:
                errorTextId = R.string.errorCodeMinus106;
                break;
            case -105:
                errorTextId = R.string.errorCodeMinus105;
                break;
            case -104:
                errorTextId = R.string.errorCodeMinus104;
                break;
            case -103:
                errorTextId = R.string.errorCodeMinus103;
                break;
            case -102:
                errorTextId = R.string.errorCodeMinus102;
                break;
            case -101:
                errorTextId = R.string.errorCodeMinus101;
                break;
            case -100:
                errorTextId = R.string.errorCodeMinus100;
                break;
            case -41:
                errorTextId = R.string.errorCodeMinus41;
                break;
            case -40:
                errorTextId = R.string.errorCodeMinus40;
                break;
            case -39:
                errorTextId = R.string.errorCodeMinus39;
                break;
            case -38:
                errorTextId = R.string.errorCodeMinus38;
                break;
            case -37:
                errorTextId = R.string.errorCodeMinus37;
                break;
            case -36:
                errorTextId = R.string.errorCodeMinus36;
                break;
            case -35:
                errorTextId = R.string.errorCodeMinus35;
                break;
            case -34:
                errorTextId = R.string.errorCodeMinus34;
                break;
            case -33:
                errorTextId = R.string.errorCodeMinus33;
                break;
            case -32:
                errorTextId = R.string.errorCodeMinus32;
                break;
            case -31:
                errorTextId = R.string.errorCodeMinus31;
                break;
            case -30:
                errorTextId = R.string.errorCodeMinus30;
                break;
            case -27:
                errorTextId = R.string.errorCodeMinus27;
                break;
            case -26:
                errorTextId = R.string.errorCodeMinus26;
                break;
            case -25:
                errorTextId = R.string.errorCodeMinus25;
                break;
            case -24:
                errorTextId = R.string.errorCodeMinus24;
                break;
            case -23:
                errorTextId = R.string.errorCodeMinus23;
                break;
            case -22:
                errorTextId = R.string.errorCodeMinus22;
                break;
            // -21 and -20 fall through to one text. Both are also ignorable, so handleError shows
            // that text in the logout dialog.
            case -21:
            case -20:
                errorTextId = R.string.errorCodeMinus21;
                break;
            case -19:
                errorTextId = R.string.errorCodeMinus19;
                break;
            case -18:
                errorTextId = R.string.errorCodeMinus18;
                break;
            case -17:
                errorTextId = R.string.errorCodeMinus17;
                break;
            case -16:
                errorTextId = R.string.errorCodeMinus16;
                break;
            case -15:
                errorTextId = R.string.errorCodeMinus15;
                break;
            case -14:
                errorTextId = R.string.errorCodeMinus14;
                break;
            case -13:
                errorTextId = R.string.errorCodeMinus13;
                break;
            case -12:
                errorTextId = R.string.errorCodeMinus12;
                break;
            case -11:
                errorTextId = R.string.errorCodeMinus11;
                break;
            case -10:
                errorTextId = R.string.errorCodeMinus10;
                break;
            case -9:
                errorTextId = R.string.errorCodeMinus9;
                break;
            case -8:
                errorTextId = R.string.errorCodeMinus8;
                break;
            case -7:
                errorTextId = R.string.errorCodeMinus7;
                break;
            case -6:
                errorTextId = R.string.errorCodeMinus6;
                break;
            case -5:
                errorTextId = R.string.errorCodeMinus5;
                break;
            case -4:
                errorTextId = R.string.errorCodeMinus4;
                break;
            case -3:
                errorTextId = R.string.errorCodeMinus3;
                break;
            case -2:
                errorTextId = R.string.errorCodeMinus2;
                break;
            case -1:
                errorTextId = R.string.errorCodeMinus1;
                break;

        }

        // The substitution can replace even the default. If it returns something other than
        // defaultErrorText, handleError shows it locally instead of asking the server. Context is
        // used only on this path, so it may be null when clientOrderData is null.
        if (clientOrderData != null) {
            errorTextId = ResourceUtils.getObjectStringResId(context, errorTextId, clientOrderData);
        }
        return errorTextId;
    }

    /**
     * handleError compares this with the seconds since the last shown dialog, not with a count.
     * With 3, the same code shows again only after more than 3 seconds.
     */
    private static int maxRepeatCount = 3;
    /**
     * Hold the code and time of the last dialog that passed the throttle. Only that branch updates
     * them, so suppressed, ignorable and server-lookup errors leave them unchanged.
     */
    private static Date lastErrorTime = null;
    private static Integer lastErrorCode = null;


    /**
     * Every showError and showErrorDialog overload passes force as false, so each is throttled,
     * and each drops handleError's return value.
     */
    public static void showError(final Activity activity, int errorCode) {
        showErrorDialog(activity, errorCode, null, null);
    }

    public static void showError(final Activity activity, int errorCode, ClientObjDataExtended clientObjDataExtended) {
        showErrorDialog(activity, errorCode, clientObjDataExtended, null);
    }

    public static void showErrorDialog(final Activity activity, int errorCode, ClientObjDataExtended clientOrderData, final DialogListener dialogListener) {
        handleError(activity, errorCode, clientOrderData, false, dialogListener);
    }

    public static void showErrorDialog(final Activity activity, int errorCode, final DialogListener dialogListener) {
        showErrorDialog(activity, errorCode, null, dialogListener);
    }

    /**
     * Returns true for ignorable codes that have local text and for -101 to -103 and -106 to -109,
     * and false otherwise, whether or not a dialog appeared. Passing force as true skips only the
     * repeat throttle, not the finishing check or the earlier branches.
     */
    public static boolean handleError(final Activity activity, int errorCode, ClientObjDataExtended clientOrderData, boolean force, final DialogUtils.DialogListener listener) {
        // The activity serves as the context, which resolveErrorString uses only when
        // clientOrderData is non-null.
        int stringId = resolveErrorString(errorCode, clientOrderData, activity);

        // The log line allows a null activity and resolves the text only when an activity is
        // present.
        logger.error("ErrorCodeHelper; " + (activity != null ? activity.toString() : "null")
                + "; ErrorCode: " + errorCode
                + "; ErrorText: " + (activity != null ? activity.getString(stringId) : "null"));

        // The comparison is by resource id, so this path covers unmapped codes and any
        // substitution that returns the default. No throttle applies here, and the caller's
        // listener is never called.
        if (stringId == R.string.defaultErrorText) {
            // No local text for this code: ask the server for its description
            SelneRiaEngine.getErrorCodeDetails(errorCode, new RequestEngine.Callback<GetErrorCodeDetailsResponse>() {
                @Override
                public void onSuccess(GetErrorCodeDetailsResponse response) {
                    // The reply arrives later, so a finishing activity or an empty response shows
                    // nothing. The server's title and description replace the local texts, and no
                    // listener is attached.
                    if(activity.isFinishing()) return;
                    if (response == null || response.isEmpty()) return;
                    DialogUtils.showTitledDialogWithButton(activity, response.getDescription(), response.getTitle(),
                            activity.getString(R.string.dialogConfirmButton), null);
                }

                // Lookup failures are dropped silently, so an unknown code whose request fails
                // shows no dialog at all.
                @Override
                public void onError(int returnCode) { }

                @Override
                public void onFinished() { }
            });
        } else if (isIgnorableCode(errorCode)) {
            // Ignorable codes skip the throttle and the caller's listener. Confirming logs the
            // user out only when the activity is a BaseDrawerActivity, and cancelling does
            // nothing.
            DialogUtils.showTitledDialog(activity, stringId, R.string.errorDialogTitle, R.string.dialogConfirmButton, new DialogListener() {

                @Override
                public void onPositive() {
                    if (activity instanceof BaseDrawerActivity) {
                        ((BaseDrawerActivity) activity).unregisterPushAndLogOut();
                    }
                }

                @Override
                public void onNegative() {
                    //do nothing
                }
            });
            // Returns true here; the final switch has no case for these codes and would have
            // returned false.
            return true;
        } else if ((!activity.isFinishing()) && (force || lastErrorCode == null || errorCode != lastErrorCode
                || (DateUtils.diffInSeconds(DateUtils.now(), lastErrorTime) > maxRepeatCount))) {
            // The same code is shown again only when forced or after the delay has passed
            lastErrorCode = errorCode;
            // Both values are recorded before the dialog opens, and the repeat check above reads
            // lastErrorCode only after its null test. Example with maxRepeatCount 3: -5 is shown;
            // a second -5 is dropped when diffInSeconds gives 2 and shown when it gives 4, since 4
            // > 3; a different code shows at once.
            lastErrorTime = DateUtils.now();


            // -124 appends a contact hint. The confirm button forwards onPositive; the contact
            // button forwards onNegative and then starts contact with the current user's company
            // name and user name.
            if (errorCode == -124) {
                DialogUtils.showOkCancelDialog(activity, activity.getString(stringId) + "\n\n" + activity.getString(R.string.contactHint),
                        activity.getString(R.string.dialogConfirmButton), activity.getString(R.string.contactButton), activity.getString(R.string.errorDialogTitle), new DialogUtils.DialogListener() {
                            @Override
                            public void onPositive() {
                                if (listener != null)
                                    listener.onPositive();
                            }

                            @Override
                            public void onNegative() {
                                if (listener != null)
                                    listener.onNegative();
                                SelneRiaApplication.getInstance().startContact(activity,
                                        SelneRiaEngine.getCurrentUser().CompanyName,
                                        AppContext.getInstance().getUserData().UserName);

                            }
                        });

                // Returns false at once and skips the final switch, which has no case for -124.
                return false;
            } else if (errorCode == -32) {
                // -32 offers registration, and neither button calls the caller's listener.
                DialogUtils.showOkCancelDialog(activity, activity.getString(stringId) + "\n\n" + activity.getString(R.string.registrationHint),
                        activity.getString(R.string.registrationButton), activity.getString(R.string.registrationCancelButton), activity.getString(R.string.errorDialogTitle), new DialogUtils.DialogListener() {
                            @Override
                            public void onPositive() {

                                // Starts registration with the application's step mask and
                                // agreement types; the other arguments are passed as null or 0.
                                RegistrationActivity.start(activity, null, 0, SelneRiaApplication.getInstance().getRegistrationStepsMask(), SelneRiaApplication.getInstance().getAllAgreementTypes(), null,
                                        null);

                            }

                            @Override
                            public void onNegative() {

                            }
                        });
                return false;
            } else if (errorCode == -7) {
                // -7 hands the caller's listener straight to a dialog with the plain error title.
                DialogUtils.showTitledDialog(activity, stringId, R.string.errorDialogTitle, R.string.dialogConfirmButton, listener);
            } else if (errorCode == -1) {
                // -1 offers to send logs only when the engine has a current user, because the send
                // reads that user's company name. Otherwise a plain dialog forwards only
                // onPositive.
                if (SelneRiaEngine.hasCurrentUser()) {
                    DialogUtils.showOkCancelDialog(activity, activity.getString(stringId) + "\n\n" + activity.getString(R.string.sendLogHint),
                            activity.getString(R.string.sendLogButton), activity.getString(R.string.sendLogCancelButton), activity.getString(R.string.reportableErrorDialogTitle), new DialogUtils.DialogListener() {
                                @Override
                                public void onPositive() {

                                    // Sends the merged log file before forwarding onPositive to
                                    // the caller.
                                    SelneRiaEngine.sendLogFile(
                                            SelneRiaEngine.getCurrentUser().CompanyName,
                                            new File(SelneRiaApplication.getInstance().getMergedLogPath()), true,
                                            "Log wysłany w wyniku system internal", null);
                                    if (listener != null)
                                        listener.onPositive();
                                }

                                @Override
                                public void onNegative() {
                                    if (listener != null)
                                        listener.onNegative();
                                }
                            });
                } else {
                    // Cancel is a no-op here, so the caller's onNegative never fires on this path.
                    DialogUtils.showTitledDialog(activity, stringId, R.string.reportableErrorDialogTitle, R.string.dialogConfirmButton, new DialogListener() {
                        @Override
                        public void onPositive() {
                            if (listener != null)
                                listener.onPositive();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                }
            } else {
                // Every other code lands here. isReportable is true for all codes except -153,
                // -158 and -159, so most get the reportable title.
                int titleId = isReportable(errorCode) ? R.string.reportableErrorDialogTitle : R.string.errorDialogTitle;
                DialogUtils.showTitledDialog(activity, stringId, titleId, R.string.dialogConfirmButton, listener);
            }
        }

        // Reached by every path except the ignorable, -124 and -32 returns, including throttled,
        // finishing and server-lookup cases. The result for these codes therefore does not depend
        // on a dialog appearing.
        switch (errorCode) {
            case -109:
            case -108:
            case -107:
            case -106:
            case -103:
            case -102:
            case -101:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only -41 counts, and it has its own text in resolveErrorString. handleError does not consult
     * this method.
     */
    public static boolean isLoginRequired(int returnCode) {
        switch (returnCode) {
            case -41:
                return true;
            default:
                return false;
        }
    }

    /**
     * Defaults to true, so every code except these three counts as reportable, unknown ones
     * included. handleError uses this only to pick the title in its general branch.
     */
    public static boolean isReportable(int returnCode) {
        switch (returnCode) {
            case -159:
            case -158:
            case -153:
                return false;
            default:
                return true;
        }
    }

    /**
     * Only -142, -118 and -109 match; -109 is also one of the codes for which handleError returns
     * true.
     */
    public static boolean isRetryableCode(int returnCode) {
        switch (returnCode) {
            case -142:
            case -118:
            case -109:
                return true;
            default:
                return false;
        }
    }

    /**
     * Neither -149 nor -148 has a case in resolveErrorString, so handleError would ask the server
     * for their text.
     */
    public static boolean isSoftFailure(int returnCode) {
        switch (returnCode) {
            case -149:
            case -148:
                return true;
            default:
                return false;
        }
    }

    /**
     * Pairs -4 with -2147483647, which resolveErrorString gives the same text.
     */
    public static boolean isFatalCode(int returnCode) {
        switch (returnCode) {
            case -2147483647:
            case -4:
                return true;
            default:
                return false;
        }
    }

    /**
     * handleError checks this only after the text is resolved, and only for codes with local text;
     * -26, -21 and -20 each have one.
     */
    public static boolean isIgnorableCode(int returnCode) {
        switch (returnCode) {
            case -26:
            case -21:
            case -20:
                return true;
            default:
                return false;
        }
    }

    /**
     * -152, -151 and -150 have no local text and go to the server lookup in handleError; -36 has
     * its own text.
     */
    public static boolean isWarningCode(int returnCode) {
        switch (returnCode) {
            case -36:
            case -152:
            case -151:
            case -150:
                return true;
            default:
                return false;
        }
    }
}
