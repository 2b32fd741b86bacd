/*
 * Contract that each push provider implements, so PushManager can register, unregister, tag and
 * alias through whichever provider it selected by getName.
 */
package com.cydario;

import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

public interface PushClient {
    String getName();
    void registerPush(Context context);

    void unRegisterPush(Context context);

    void setAlias(Context context, int sequence, String alias);

    void unsetAlias(Context context, String alias);

    void setTags(Context context, int sequence, Set<String> appendTags, ArrayList<String> removeTags);

    void unsetTags(Context context, ArrayList<String> removeTags);

    /**
     * PushManager passes its own shared listener here when the client is added.
     */
    void setMessageListener(PushMessageListener listener);
}
