/*
 * Posts ON_KEY_COLLECTION_QUESTION with the value true on every click, whichever view was clicked.
 */
package com.quateno.lubo.ui.activity.practice.fragment

import android.view.View
import com.quateno.lubo.util.EventBus

internal object CollectionClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        EventBus.getInstance().post(EventBus.EventType.ON_KEY_COLLECTION_QUESTION, true)
    }
}
