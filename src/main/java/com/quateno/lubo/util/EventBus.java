/*
 * Routes events by tag to any number of listeners through RxJava subjects. register creates a new
 * serialized PublishSubject, adds it to the list for its tag, and returns it as the Observable to
 * subscribe to. post walks that list and calls onNext on each subject. unregister must get back
 * the exact Observable that register returned, and it drops the tag once its list is empty.
 * EventType holds the string tags the screens share.
 */
package com.quateno.lubo.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: each register call gets its own Observable for a tag, and post hands the
 * content to every Observable registered for that tag until it is unregistered. Posting from any
 * thread is allowed; subscribers receive on the posting thread.
 */
public class EventBus {

    /**
     * Created eagerly. The protected constructor lets EventCenter extend the bus, and because
     * getInstance is static, EventCenter.getInstance() returns this same EventBus.
     */
    private static final EventBus instance = new EventBus();

    /**
     * Tags are matched by equals. Each value is a CopyOnWriteArrayList, so post iterates over a
     * snapshot, and a subject added during a post misses that post.
     */
    private final Map<Object, List<Subject<Object>>> subjects = new ConcurrentHashMap<>();

    protected EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(Object tag) {
        // toSerialized lets several threads post to one subject without their onNext calls
        // overlapping.
        Subject<Object> subject = PublishSubject.create().toSerialized();
        List<Subject<Object>> list = subjects.get(tag);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subjects.put(tag, list);
        }
        list.add(subject);
        // The cast is not checked against T, so the listener's type must match what posters send.
        // For ON_PERMISSION_STATE_CHANGE, BaseActivity posts a Boolean, so register<Boolean> is
        // the matching call.
        return (Observable<T>) subject;
    }

    public <T> void unregister(Object tag, Observable<T> observable) {
        List<Subject<Object>> list = subjects.get(tag);
        if (list != null) {
            // Removal uses equals on the subject, so passing a derived Observable, such as one
            // returned by map, removes nothing.
            list.remove(observable);
            // Dropping the empty list makes later posts for this tag find nothing and return at
            // once.
            if (list.isEmpty()) {
                subjects.remove(tag);
            }
        }
    }

    public void post(Object tag, Object content) {
        // When no one has registered for the tag, the content is dropped. A PublishSubject replays
        // nothing, so a later register does not receive it either.
        List<Subject<Object>> list = subjects.get(tag);
        if (list != null) {
            for (Subject<Object> subject : list) {
                // Delivered synchronously and in registration order, before post returns.
                subject.onNext(content);
            }
        }
    }

    /**
     * Tags are plain strings, so any equal string reaches the same listeners.
     */
    public static class EventType {
        public static final String WAIT_RELOAD_DATA = "WAIT_RELOAD_DATA";
        public static final String WAIT_LOAD_USER_DATA = "WAIT_LOAD_USER_DATA";
        public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
        public static final String REGISTER_MODEL_CHANGE = "REGISTER_MODEL_CHANGE";
        public static final String ON_NETWORK_STATE_CHANGE = "ON_NETWORK_STATE_CHANGE";
        public static final String ON_PERMISSION_STATE_CHANGE = "ON_PERMISSION_STATE_CHANGE";
        public static final String ON_KEYBOARD_STATE_CHANGE = "ON_KEYBOARD_STATE_CHANGE";
        public static final String ON_KEY_CHANGE_PWD = "ON_KEY_CHANGE_PWD";
        public static final String ON_SELECT_PHOTO_STATE_CHANGE = "ON_SELECT_PHOTO_STATE_CHANGE";
        public static final String ON_KEY_CHAPTERS_CHILDREN_LUBO = "ON_KEY_CHAPTERS_CHILDREN_LUBO";
        public static final String ADD_DOWNLOAD_SUCCESS = "ADD_DOWNLOAD_SUCCESS";
        public static final String ON_KEY_ADD_DOWNLOAD_INFO_REFRESH = "ON_KEY_ADD_DOWNLOAD_INFO_REFRESH";
        public static final String ON_DOWNLOAD_STATE_CHANGE = "ON_DOWNLOAD_STATE_CHANGE";
        public static final String ON_KEY_VIDEO_CACHE_COMPLETED = "ON_KEY_VIDEO_CACHE_COMPLETED";
        public static final String ON_OPEN_COURSE_ORDER_STATE_CHANGE = "ON_OPEN_COURSE_ORDER_STATE_CHANGE";
        public static final String ON_OPEN_COURSE_STATE_CHANGE = "ON_OPEN_COURSE_STATE_CHANGE";
        public static final String ON_COURSE_LIVE_STATE_CHANGE = "ON_COURSE_LIVE_STATE_CHANGE";
        public static final String ON_KEY_SEND_MESSAGE = "ON_KEY_SEND_MESSAGE";
        public static final String ON_KEY_LIVE_MESSAGE = "ON_KEY_LIVE_MESSAGE";
        public static final String ON_CHAPTERS_REFRESH_LIST = "ON_CHAPTERS_REFRESH_LIST";
        public static final String ON_KEY_COLLECTION_QUESTION = "ON_KEY_COLLECTION_QUESTION";
        public static final String ON_KEY_PRACTICE_TIME = "ON_KEY_PRACTICE_TIME";
        public static final String ON_QUESTION_ANSWER_LAST_PAGE = "ON_QUESTION_ANSWER_LAST_PAGE";
        public static final String ON_QUESTION_JUMP_TO_START = "ON_QUESTION_JUMP_TO_START";
        public static final String ON_QUESTION_JUMP_TO_PAGE = "ON_QUESTION_JUMP_TO_PAGE";
        public static final String ON_QUESTION_NEXT_SECTION = "ON_QUESTION_NEXT_SECTION";
        public static final String ON_QUESTION_AGAIN_PRACTICE = "ON_QUESTION_AGAIN_PRACTICE";
    }

    /**
     * The same tags under the name some screens import them by.
     */
    public static class Event extends EventType {
    }
}
