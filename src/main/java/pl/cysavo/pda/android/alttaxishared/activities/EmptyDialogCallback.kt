/*
 * Dialog listener that ignores both buttons, for dialogs needing no follow-up.
 */
package pl.cysavo.pda.android.alttaxishared.activities

import app.util.DialogUtils.DialogListener

class EmptyDialogCallback : DialogListener {
    override fun onPositive() {

    }

    override fun onNegative() {

    }
}
