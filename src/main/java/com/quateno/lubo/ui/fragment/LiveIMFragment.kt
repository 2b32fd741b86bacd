/*
 * Shows live chat messages in a list and sends typed text out through the app's EventBus. Each
 * ChatEntity posted on ON_KEY_LIVE_MESSAGE goes to addChatMessage, which appends it to
 * chatEntities, refreshes messageAdapter and scrolls to the newest entry. The send button posts
 * the edit box text on ON_KEY_SEND_MESSAGE and clears the box. While the fragment is resumed,
 * keyboard height events push the send bar up by that height. The live-message subscription runs
 * from initListeners to onDestroy, and the keyboard one from onResume to onPause.
 */
package com.quateno.lubo.ui.fragment

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.widget.RelativeLayout
import android.widget.TextView
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.adapter.BaseRecyclerAdapter
import com.quateno.lubo.adapter.RecyclerViewHolder
import com.quateno.lubo.bean.JoinChatMessage
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.AppHelper
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.widget.FullLinearLayoutManager
import com.talkfun.sdk.module.ChatEntity
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_live_im.*

class LiveIMFragment : BaseFragment() {
    private val layoutId = R.layout.fragment_live_im
    private lateinit var liveMessageAdapter: BaseRecyclerAdapter<JoinChatMessage>
    private var messageAdapter: BaseRecyclerAdapter<ChatEntity>? = null
    private lateinit var keyboardStatusSubscription: Observable<Int>
    private lateinit var keyMessageSubscription: Observable<ChatEntity>
    // addChatMessage appends here before it calls notifyDataSetChanged on messageAdapter.
    private val chatEntities = ArrayList<ChatEntity>()
    private val joinMessages = ArrayList<JoinChatMessage>()


    override fun getLayoutId(): Int {
        return layoutId
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // newConfig may be null, and the safe call then compares null with landscape, so the
        // keyboard is not hidden.
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppHelper.getInstance(activity).hideKeyboard(messageContentEdit)
        }
    }


    override fun initViews() {
        liveMessageAdapter = object : BaseRecyclerAdapter<JoinChatMessage>(activity, R.layout.item_chat_message, joinMessages) {
            override fun bindItem(holder: RecyclerViewHolder, position: Int, item: JoinChatMessage) {
                holder.getView<TextView>(R.id.showChatMessage).movementMethod = LinkMovementMethod.getInstance()
            }

        }
    }

    override fun initData() {
        messageList.layoutManager = FullLinearLayoutManager(activity, OrientationHelper.VERTICAL, false)
        messageList.adapter = liveMessageAdapter
        // 初始化消息列表

        messageAdapter = object : BaseRecyclerAdapter<ChatEntity>(activity, R.layout.item_chat, chatEntities) {
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: RecyclerViewHolder, position: Int, item: ChatEntity) {
                // The chat_item string resource is filled with nickname and then msg as its format
                // arguments.
                holder.getView<TextView>(R.id.messageContent).text = String.format(resources.getString(R.string.chat_item), item.nickname, item.msg)
            }

        }

        // This assignment and the next one replace the adapter and layout manager set above, so
        // the list shows chatEntities through a plain vertical LinearLayoutManager.
        messageList.adapter = messageAdapter

        messageList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // 监听发送消息事件
        sendComment.setOnClickListener {
            // 发送消息
            if (!TextUtils.isEmpty(messageContentEdit.text)) {
                // Empty text is never posted. toString makes a String before the box is cleared
                // below, so clearing the box does not change what was sent.
                EventBus.getInstance().post(EventBus.EventType.ON_KEY_SEND_MESSAGE, messageContentEdit.text.toString())
                messageContentEdit.setText("")
            }
        }


    }


    @SuppressLint("WrongConstant", "SetTextI18n")
    override fun initListeners() {

        keyMessageSubscription = EventBus.getInstance()
                .register(EventBus.EventType.ON_KEY_LIVE_MESSAGE)
        // The Observable is kept in a field so that onDestroy can unregister the same one.
        keyMessageSubscription.subscribe { addChatMessage(it) }

    }

    override fun onResume() {
        super.onResume()
        watchKeyboardState()
        keyboardStatusSubscription = EventBus.getInstance()
                .register(EventBus.EventType.ON_KEYBOARD_STATE_CHANGE)
        // 根据键盘高度调整消息编辑框的位置
        keyboardStatusSubscription.subscribe { height ->

            val layoutParams: RelativeLayout.LayoutParams? = try {
                // The safe cast gives null when the view is gone or its params are not
                // RelativeLayout params, and the catch turns any exception into null as well.
                liveMessageSendRoot?.layoutParams as? RelativeLayout.LayoutParams
            } catch (ignored: Exception) {
                null
            }

            // Heights above 100 count as an open keyboard. The margin is set only while
            // bottomMargin is 0, so with a 600 event and then a 650 event the bar stays at 600. It
            // stays there until a height of 100 or less, for example 0, resets the margin to 0.
            if (height > 100) {
                Logger.errorWithTag("onKeyboardStatusChange", layoutParams?.bottomMargin.toString())
                if (layoutParams?.bottomMargin == 0) {
                    // 调整消息编辑框距底部距离
                    layoutParams.setMargins(0, 0, 0, height)
                }
            } else {
                layoutParams?.setMargins(0, 0, 0, 0)
            }
            // The margin change is applied to the view on the UI thread, and only while the
            // activity exists and is not finishing.
            if (activity != null && !activity.isFinishing) {
                activity?.runOnUiThread {
                    liveMessageSendRoot?.layoutParams = layoutParams

                }
            }

        }
    }

    // The keyboard subscription made in onResume ends here, as the keyboard watch does.
    override fun onPause() {
        EventBus.getInstance().unregister(EventBus.EventType.ON_KEYBOARD_STATE_CHANGE, keyboardStatusSubscription)
        super.onPause()
    }

    override fun onDestroy() {
        EventBus.getInstance().unregister(EventBus.EventType.ON_KEY_LIVE_MESSAGE, keyMessageSubscription)
        super.onDestroy()
    }


    /**
     * 添加聊天消息到列表里
     */
    private fun addChatMessage(entity: ChatEntity) {
        Logger.errorWithTag("nan", entity.msg + "--")
        Logger.errorWithTag("nan", entity.nickname + "--")
        // 将消息内容保存到集合中
        chatEntities.add(entity)
        // The whole list is refreshed for each single message added.
        messageAdapter?.notifyDataSetChanged()

        // itemCount - 1 is the position of the entity just added. messageAdapter is assigned in
        // initData, so a message arriving earlier throws here. Without a view there is no list to
        // scroll.
        messageList?.scrollToPosition(messageAdapter!!.itemCount - 1)

    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

}
