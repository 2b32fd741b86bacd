/*
 * Singleton negative-button handler for the permission prompt; it closes the dialog and does
 * nothing else.
 */
package com.quateno.lubo.dialog

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object DismissPermissionListener : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
