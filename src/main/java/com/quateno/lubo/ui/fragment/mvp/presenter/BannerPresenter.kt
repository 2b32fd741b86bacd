/*
 * Requests banners on the io scheduler, delivers them on the main thread, and passes the view only
 * the non-null entries of a successful result. A failed status or a stream error is only logged,
 * so the view keeps whatever it already shows.
 */
package com.quateno.lubo.ui.fragment.mvp.presenter

import com.cydario.Logger
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.fragment.mvp.contract.BannerContract

/**
 * Fetches the home banners and hands the ones the server returns to the view.
 */
class BannerPresenter(private val view: BannerContract.BannerView) {

    fun loadBanners() {
        RetrofitClient.getApiService().getBanners()
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe({ result ->
                    if (result != null && result.isStatus) {
                        // A successful result without a list still calls the view, with an empty
                        // list.
                        view.showBanners(result.result?.filterNotNull() ?: emptyList())
                    } else {
                        Logger.errorWithTag("BannerPresenter", "" + result?.info)
                    }
                }, { e -> Logger.errorWithTag("BannerPresenter", "$e") })
    }
}
