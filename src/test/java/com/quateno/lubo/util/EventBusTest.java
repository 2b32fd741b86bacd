/*
 * Registers an observable on RxBus for REGISTER_MODEL_CHANGE, then posts 1, unregisters through
 * EventBus and posts 2. It expects only 1 to arrive, so a post after unregistering reaches
 * nothing.
 */
package com.quateno.lubo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void postedEventReachesRegisteredObservableUntilUnregistered() {
        Observable<Integer> observable = RxBus.get().register(RxBus.EventType.REGISTER_MODEL_CHANGE);
        List<Integer> received = new ArrayList<>();
        // The assertion follows the posts directly, so it relies on each post reaching this list
        // synchronously.
        observable.subscribe(received::add);

        EventBus.getInstance().post(EventCenter.EventType.REGISTER_MODEL_CHANGE, 1);
        EventBus.getInstance().unregister(EventBus.EventType.REGISTER_MODEL_CHANGE, observable);
        EventBus.getInstance().post(EventBus.EventType.REGISTER_MODEL_CHANGE, 2);

        assertEquals(Collections.singletonList(1), received);
    }
}
