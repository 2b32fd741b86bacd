/*
 * Stateless negative-button handler for the hint dialog; it only closes the dialog it receives.
 */
package com.quateno.lubo.dialog

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object DismissHintListener : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
