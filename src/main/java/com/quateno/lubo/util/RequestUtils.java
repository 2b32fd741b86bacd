/*
 * Writes one debug log line for each request sent with the token, and does nothing else.
 */
package com.quateno.lubo.util;

import com.cydario.Logger;

public class RequestUtils {

    /**
     * Called by RetrofitClient's interceptor for each request it sends with the access token.
     */
    public static void onTokenRequest() {
        Logger.debug("RequestUtils:onTokenRequest");
    }
}
