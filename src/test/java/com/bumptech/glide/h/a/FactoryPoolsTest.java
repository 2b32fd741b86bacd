/*
 * Checks two pools from FactoryPools: a simple pool that calls its factory only when empty and
 * flags items as released, and the thread-safe list pool that hands back a released list emptied.
 */
package com.bumptech.glide.h.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FactoryPoolsTest {

    static class Item implements FactoryPools.Poolable {
        final StateVerifier state = new StateVerifier();

        @Override
        public StateVerifier getVerifier() {
            return state;
        }
    }

    @Test
    public void emptyPoolCreatesThroughFactoryAndReleasedObjectsComeBackReset() {
        // An array, since the lambda may only capture an effectively final local but can still
        // change its element.
        final int[] created = {0};
        Pools.Pool<Item> pool = FactoryPools.simple(2, () -> {
            created[0]++;
            return new Item();
        });
        Item item = pool.acquire();
        assertEquals(1, created[0]);
        // The pool holds up to 2, so release accepts the item and marks its verifier released.
        assertTrue(pool.release(item));
        assertTrue(item.state.isReleased);
        // The item comes back from the pool rather than the factory, which is why the count is
        // still 1 below.
        assertSame(item, pool.acquire());
        assertFalse(item.state.isReleased);
        assertEquals(1, created[0]);

        Pools.Pool<List<String>> lists = FactoryPools.threadSafeList();
        List<String> list = lists.acquire();
        list.add("x");
        lists.release(list);
        List<String> again = lists.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }
}
