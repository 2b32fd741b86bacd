/*
 * Holds fixed string ids for click events, grouped by screen: the home banner and course items,
 * the four bottom navigation tabs, the lesson list, the class screen's play and live entries, and
 * the personal-area menu entries. Every value is a plain compile-time literal, so changing one
 * changes the id sent from every place that uses it.
 */
package com.quateno.lubo.constant

object UmengConstant {

    // 点击banner
    const val CLICK_INDEX_BANNER = "click_index_banner"

    // 点击课程
    const val CLICK_INDEX_CLASS_ITEM = "click_index_class_item"

    // 点击播放
    const val CLICK_OPEN_VIDEO_PLAY = "click_open_video_play"

    // 点击底部导航栏indexFragment
    const val CLICK_BOTTOM_NAVIGATION_VIEW_INDEXFRAGMENT = "click_bottom_navigation_view_indexFragment"

    // 点击底部导航栏LessonFragment
    const val CLICK_BOTTOM_NAVIGATION_VIEW_LESSONFRAGMENT = "click_bottom_navigation_view_LessonFragment"

    // 点击lesson列表
    const val CLICK_LESSON_CLASS_ITEM = "click_lesson_class_item"

    // 点击底部导航栏ClassFragment
    const val CLICK_BOTTOM_NAVIGATION_VIEW_CLASSFRAGMENT = "click_bottom_navigation_view_ClassFragment"

    // 点击ClassFragment画面
    const val CLICK_CLASS_VIDEO_PLAY = "click_class_video_play"
    /**
     * The live entry on the class screen shares the group comment above with the play event.
     */
    const val CLICK_CLASS_VIDEO_LIVE = "click_class_video_live"

    // 点击底部导航栏MyFragment
    const val CLICK_BOTTOM_NAVIGATION_VIEW_MYFRAGMENT = "click_bottom_navigation_view_MyFragment"

    // 点击个人资料
    const val CLICK_MY_PERSONAL_DATA = "click_my_personal_data"

    // 点击消息中心
    const val CLICK_MY_MESSAGE_CENTER = "click_my_message_center"

    // 点击问题反馈
    const val CLICK_MY_PROBLEM_FEEDBACK = "click_my_problem_feedback"

    // 点击系统设置
    const val CLICK_MY_SYSTEM_SETUP= "click_my_system_setup"

    // 点击我的缓存
    const val CLICK_MY_MY_CACHE = "click_my_my_cache"

}
