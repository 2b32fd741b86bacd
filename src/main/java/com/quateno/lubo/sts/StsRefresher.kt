/*
 * Supplies the video player with fresh STS credentials. It fetches them with a blocking request
 * when the player calls refreshSts, and it returns them together with the video details the player
 * passed in.
 */
package com.quateno.lubo.sts

import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback
import com.aliyun.vodplayer.media.AliyunVidSts
import com.quateno.lubo.network.RetrofitClient

class StsRefresher : AliyunRefreshStsCallback {

    override fun refreshSts(vid: String, quality: String, format: String, title: String, encrypted: Boolean): AliyunVidSts {

        // Requests a fresh STS token synchronously and builds the player's credentials from it
        val stsResult = RetrofitClient.getApiService().getAliPlaySts().execute().body()
        // A null response body or result throws NullPointerException through the !!.
        val aliSTS = stsResult?.result!!
        val aliyunVidSts = AliyunVidSts()
        aliyunVidSts.acId = aliSTS.AccessKeyId
        aliyunVidSts.akSceret = aliSTS.AccessKeySecret
        aliyunVidSts.securityToken = aliSTS.SecurityToken
        // vid, quality and title are copied unchanged from the arguments.
        aliyunVidSts.vid = vid
        aliyunVidSts.quality = quality
        aliyunVidSts.title = title

        return aliyunVidSts
    }
}
