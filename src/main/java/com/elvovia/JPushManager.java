/*
 * PushClient for JPush under the name jiguang_push, passing register, stop, alias and tag calls
 * straight to JPushInterface.
 */
package com.elvovia;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cydario.Logger;
import com.cydario.PushClient;
import com.cydario.PushMessageListener;

import java.util.ArrayList;
import java.util.Set;

public class JPushManager implements PushClient {

    /**
     * Static, so the listener set through any instance is shared by all of them.
     */
    public static PushMessageListener messageListener;

    @Override
    public String getName() {
        return "jiguang_push";
    }

    @Override
    public void registerPush(Context context) {
        Log.e("PushLog", "JPushManager registerPush");
        JPushInterface.init(context);
    }

    @Override
    public void unRegisterPush(Context context) {
        // Stops JPush; PushManager calls this when another client is selected.
        JPushInterface.stopPush(context);
    }

    @Override
    public void setAlias(Context context, int sequence, String alias) {
        // sequence is handed to JPush unchanged as the identifier for the request.
        JPushInterface.setAlias(context, sequence, alias);
    }

    @Override
    public void unsetAlias(Context context, String alias) {
    }

    @Override
    public void setTags(Context context, int sequence, Set<String> appendTags, ArrayList<String> removeTags) {
        Logger.errorWithTag("PushLog","setTags:[极光添加标签]" );
        JPushInterface.setTags(context, sequence, appendTags);
    }

    @Override
    public void unsetTags(Context context, ArrayList<String> tags) {
        // A null list returns at once; otherwise each tag is only written through Logger, which
        // prints nothing unless Logger.enabled is true.
        if (tags == null) return;
        for (String item : tags) {
            Logger.errorWithTag("PushLog","极光 unsetTags:[" + item + "]");
        }
    }

    @Override
    public void setMessageListener(PushMessageListener messageListener) {
        JPushManager.messageListener = messageListener;
    }
}
