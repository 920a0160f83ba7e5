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
     * Every button handler checks for a null listener, so null can be passed when no callback is
     * wanted.
     */
    public interface DialogListener {

        public void onPositive();
        public void onNegative();
    }

    /**
     * Resolves res through getString and then behaves exactly like showTextDialog.
     */
    public static AlertDialog showMessageDialog(Context context, int res, final DialogListener listener) {
        return showTextDialog(context, context.getString(res), listener);
    }

    /**
     * Uses fixed action_ok and action_cancel labels and passes false to d.
     */
    public static AlertDialog showTextDialog(Context context, String text, final DialogListener listener) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.h(text);
        dialog.d(false);
        dialog.m(
                R.string.action_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });
        dialog.i(
                R.string.action_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onNegative();
                    }
                });

        AlertDialog alertDialog = dialog.r();
        // The background is set after r has run, on the dialog it returned, not on the builder.
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * Same as showCustomDialog with cancelable fixed to false.
     */
    public static AlertDialog showOkCancelDialog(Context context, String text, String positiveText, String negativeText, String title, final DialogListener listener) {
        return showCustomDialog(context, text, positiveText, negativeText, title, false, listener);
    }

    /**
     * cancelable is forwarded to d. The other builders pass a fixed value, and
     * showCustomTwoButtonDialog does not call d at all.
     */
    public static AlertDialog showCustomDialog(Context context, String text, String positiveText, String negativeText, String title, boolean cancelable, final DialogListener listener) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.h(text);
        dialog.q(title);
        dialog.d(cancelable);
        dialog.n(
                positiveText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });
        dialog.j(
                negativeText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onNegative();
                    }
                });

        AlertDialog alertDialog = dialog.r();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * The single action_close button has a null listener, so pressing it runs no callback.
     */
    public static AlertDialog showInfoDialog(Context context, int text) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.p(R.string.info);
        dialog.g(text);
        dialog.d(false);
        dialog.m(
                R.string.action_close,
                null);

        AlertDialog alertDialog = dialog.r();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * Int arguments are resource ids. showPositiveTextDialog takes the same inputs as strings.
     */
    public static AlertDialog showPositiveResDialog(Context context, int text, int positiveButtonText, final DialogListener listener) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.g(text);
        dialog.d(false);
        dialog.m(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });

        AlertDialog alertDialog = dialog.r();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    public static AlertDialog showPositiveTextDialog(Context context, String text, String positiveButtonText, final DialogListener listener) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.h(text);
        dialog.d(false);
        dialog.n(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });

        AlertDialog alertDialog = dialog.r();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    public static AlertDialog showTitledDialog(Context context, int text, int title, int positiveButtonText, final DialogListener listener) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.g(text);
        dialog.p(title);
        dialog.d(false);
        dialog.m(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });

        AlertDialog alertDialog = dialog.r();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    public static AlertDialog showLinkDialog(Context context, Spannable text, String title, String positiveButtonText, final DialogListener listener) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.h(text);
        dialog.q(title);
        dialog.d(false);
        dialog.n(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onPositive();
                    }
                });

        AlertDialog alertDialog = dialog.r();
        ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    public static AlertDialog showTitledDialogWithButton(Context context, String text, String title, String positiveButtonText, final DialogListener listener) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.h(text);
        dialog.q(title);
        dialog.d(false);
        dialog.n(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPositive();
                    }
                });

        AlertDialog alertDialog = dialog.r();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * d is not called here, unlike in every other builder in this class.
     */
    public static AlertDialog showCustomTwoButtonDialog(Context context, String text, String title, String positiveButtonText, String negativeButtonText, final DialogListener listener) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.h(text);
        dialog.q(title);
        dialog.n(
                positiveButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPositive();
                    }
                });
        dialog.j(
                negativeButtonText,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null)
                            listener.onNegative();
                    }
                });

        AlertDialog alertDialog = dialog.r();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }

    /**
     * onPositive maps to action_ok, onNegative to action_cancel, and onCancel to the skip button.
     */
    public interface CancelableDialogListener {
        public void onNegative();
        public void onPositive();
        public void onCancel();
    }

    /**
     * The only builder here with a third button; d receives true.
     */
    public static AlertDialog showCancelableDialog(Context context, int text, final CancelableDialogListener listener) {
        AlertDialog.a dialog = new AlertDialog.a(context);
        dialog.g(text);
        dialog.d(true);
        dialog.m(R.string.action_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPositive();
                    }
                });
        dialog.i(R.string.action_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onNegative();
                    }
                });
        dialog.k(R.string.skip,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // onCancel is wired to the skip button only.
                        if (listener != null)
                            listener.onCancel();

                    }
                });

        AlertDialog alertDialog = dialog.r();
        alertDialog.getWindow().setBackgroundDrawable(context.getDrawable(
                R.drawable.dialog_background));
        return alertDialog;
    }
}
