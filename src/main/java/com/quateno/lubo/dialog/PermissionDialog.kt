/*
 * Shows confirm dialogs on the given context. One is a permission prompt whose default positive
 * action opens this app's system settings page; the other is a hint prompt. Both store the
 * caller's callback in one shared field that the positive button reads only when tapped. A later
 * show call on the same instance therefore replaces the callback for any dialog still open. The
 * negative button of each just closes the dialog through a singleton listener.
 */
package com.quateno.lubo.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.quateno.lubo.R

class PermissionDialog(private val context: Context) {

    /**
     * The permission prompt uses the storage message, and its confirm opens the settings page.
     */
    fun showStoragePermissionDialog() {
        requestPermission(R.string.permission_storage)
    }

    fun requestPermission(messageRes: Int) {
        requestPermission(messageRes, object : ConfirmCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                // 打开本应用的详情设置页
                val intent = Intent()
                // Without FLAG_ACTIVITY_NEW_TASK, starting the settings screen from a context that
                // is not an Activity would fail.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                // The package name is a literal rather than being read from the context, so it
                // must match the installed application id.
                intent.data = Uri.fromParts("package", "com.quateno.lubo", null)
                context.startActivity(intent)
                dialog.dismiss()
            }
        })
    }

    private var callback: ConfirmCallback? = null

    fun requestPermission(messageRes: Int, onConfirm: ConfirmCallback) {
        this.callback = onConfirm
        MaterialDialog.Builder(context)
                .title(R.string.dialog_apply_permission)
                .content(messageRes)
                .positiveText(R.string.dialog_setting)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        if (callback == null) {
                            dialog.dismiss()
                        } else {
                            callback?.onClick(dialog, which)
                        }
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .onNegative(DismissPermissionListener)
                .show()
    }


    fun showHintDialog(messageRes: Int, onConfirm: ConfirmCallback) {
        this.callback = onConfirm
        MaterialDialog.Builder(context)
                .title(R.string.dialog_hint)
                .content(messageRes)
                .positiveText(R.string.dialog_confirm)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        if (callback == null) {
                            dialog.dismiss()
                        } else {
                            callback?.onClick(dialog, which)
                        }
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .onNegative(DismissHintListener)
                .show()
    }

    // The confirm prompts the screens call all show the hint dialog.
    fun showWithCallback(messageRes: Int, onConfirm: ConfirmCallback) = showHintDialog(messageRes, onConfirm)
    fun showConfirm(messageRes: Int, onConfirm: ConfirmCallback) = showHintDialog(messageRes, onConfirm)
    fun show(messageRes: Int, onConfirm: ConfirmCallback) = showHintDialog(messageRes, onConfirm)
    fun showConfirmDialog(messageRes: Int, onConfirm: ConfirmCallback) = showHintDialog(messageRes, onConfirm)

    /**
     * Has the same signature as the library's SingleButtonCallback, so the dialog and the tapped
     * action pass through unchanged.
     */
    interface ConfirmCallback {
        fun onClick(dialog: MaterialDialog, which: DialogAction)
    }


}
