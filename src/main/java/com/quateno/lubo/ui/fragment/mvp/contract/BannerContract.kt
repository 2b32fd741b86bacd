/*
 * View side of the banner screen; BannerPresenter always passes a non-null list here, which may be
 * empty.
 */
package com.quateno.lubo.ui.fragment.mvp.contract

import com.quateno.lubo.bean.BannerBean

interface BannerContract {

    interface BannerView {
        fun showBanners(bannerList: List<BannerBean>)
    }
}
