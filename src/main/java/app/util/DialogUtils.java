/*
 * Builds and at once shows AlertDialogs, each returned after its window gets the shared
 * dialog_background drawable. The builders differ in whether text comes as resource ids or
 * strings, which buttons exist and whether the dialog can be cancelled. Clicks go to a
 * DialogListener or CancelableDialogListener. Most builders disable cancelling by back press and
 * outside taps, so the buttons are the only way to close them.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import pl.cysavo.pda.android.easysharebusiness.R;

@SuppressWarnings("ALL")
public class DialogUtils {

    /**
     * Single-button builders only ever call onPositive; onNegative comes only from a negative
     * button.
     */
    public interface DialogListener {

        public void onPositive();
        public void onNegative();
    }

    /**
     * Resolves res here and delegates, so the result has the ok and cancel buttons of
     * showTextDialog and cannot be cancelled.
     */
    public static AlertDialog showMessageDialog(Context context, int res, final DialogListener listener) {
        return showTextDialog(context, context.getString(res), listener);
    }

    /**
     * Uses fixed action_ok and action_cancel labels and passes false to setCancelable.
     */
    public static AlertDialog showTextDialog(Context context, String text, final DialogListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                R.string.action_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // A null listener is allowed in every builder; the click then only closes
                        // the dialog.
                        if (listener != null)
                            listener.onPositive();
                    }
                });
        dialog.setNegativeButton(
                R.string.action_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onNegative();
                    }
                });

        AlertDialog alertDialog = dialog.show();
        // The background is set after show has run, on the dialog it returned, not on the builder.
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * Pins cancelable to false, so only the two buttons close the dialog.
     */
    public static AlertDialog showOkCancelDialog(Context context, String text, String positiveText, String negativeText, String title, final DialogListener listener) {
        return showCustomDialog(context, text, positiveText, negativeText, title, false, listener);
    }

    /**
     * cancelable is forwarded to setCancelable. The other builders pass a fixed value, and
     * showCustomTwoButtonDialog does not call setCancelable at all.
     */
    public static AlertDialog showCustomDialog(Context context, String text, String positiveText, String negativeText, String title, boolean cancelable, final DialogListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setTitle(title);
        // Example: passing true lets back press close the dialog with no listener call, since no
        // cancel listener is set.
        dialog.setCancelable(cancelable);
        dialog.setPositiveButton(
                positiveText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });
        dialog.setNegativeButton(
                negativeText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onNegative();
                    }
                });

        AlertDialog alertDialog = dialog.show();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * The only builder with no click handling: the close button gets a null listener, so it only
     * dismisses.
     */
    public static AlertDialog showInfoDialog(Context context, int text) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.info);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                R.string.action_close,
                null);

        AlertDialog alertDialog = dialog.show();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * Single positive button with message and label as resource ids.
     */
    public static AlertDialog showPositiveResDialog(Context context, int text, int positiveButtonText, final DialogListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });

        AlertDialog alertDialog = dialog.show();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * Same as showPositiveResDialog but with the message and button label as strings.
     */
    public static AlertDialog showPositiveTextDialog(Context context, String text, String positiveButtonText, final DialogListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });

        AlertDialog alertDialog = dialog.show();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * Like showPositiveResDialog with an added title resource.
     */
    public static AlertDialog showTitledDialog(Context context, int text, int title, int positiveButtonText, final DialogListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });

        AlertDialog alertDialog = dialog.show();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    public static AlertDialog showLinkDialog(Context context, Spannable text, String title, String positiveButtonText, final DialogListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });

        // Show comes first because the message TextView only exists afterwards. LinkMovementMethod
        // is then set on it so the Spannable's link spans react to taps; the cast relies on the
        // default layout with android.R.id.message.
        AlertDialog alertDialog = dialog.show();
        ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * String counterpart of showTitledDialog.
     */
    public static AlertDialog showTitledDialogWithButton(Context context, String text, String title, String positiveButtonText, final DialogListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPositive();
                    }
                });

        AlertDialog alertDialog = dialog.show();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * setCancelable is not called here, unlike in every other builder in this class.
     */
    public static AlertDialog showCustomTwoButtonDialog(Context context, String text, String title, String positiveButtonText, String negativeButtonText, final DialogListener listener) {
        // The builder's default stays cancelable, so back press or an outside tap closes this
        // dialog without calling either listener method.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setTitle(title);
        dialog.setPositiveButton(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPositive();
                    }
                });
        dialog.setNegativeButton(
                negativeButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onNegative();
                    }
                });

        AlertDialog alertDialog = dialog.show();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * onCancel is called by the neutral skip button in showCancelableDialog, not by cancelling the
     * dialog.
     */
    public interface CancelableDialogListener {
        public void onNegative();
        public void onPositive();
        public void onCancel();
    }

    /**
     * The only builder here with a third button; setCancelable receives true.
     */
    public static AlertDialog showCancelableDialog(Context context, int text, final CancelableDialogListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        // Cancelling by back press or outside tap calls none of the listener methods, since no
        // cancel listener is set.
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.action_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPositive();
                    }
                });
        dialog.setNegativeButton(R.string.action_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onNegative();
                    }
                });
        // The neutral button is labelled skip but reports onCancel.
        dialog.setNeutralButton(R.string.skip,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onCancel();

                    }
                });

        AlertDialog alertDialog = dialog.show();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }
}
