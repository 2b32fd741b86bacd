/*
 * Negative-button handler that closes its dialog and then cancels the Retrofit call tied to it,
 * unless that call is already cancelled.
 */
package com.quateno.lubo.network

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import retrofit2.Call

internal class CancelCallListener(private val call: Call<*>) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
        if (!call.isCanceled) {
            call.cancel()
        }
    }
}
