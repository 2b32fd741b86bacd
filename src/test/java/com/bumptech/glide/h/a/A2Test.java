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
public class A2Test {

    static class Item implements a_2.c {
        final c state = new c();

        @Override
        public c a_() {
            return state;
        }
    }

    @Test
    public void emptyPoolCreatesThroughFactoryAndReleasedObjectsComeBackReset() {
        final int[] created = {0};
        Pools.Pool<Item> pool = a_2.a(2, () -> {
            created[0]++;
            return new Item();
        });
        Item item = pool.acquire();
        assertEquals(1, created[0]);
        assertTrue(pool.release(item));
        assertTrue(item.state.a);
        assertSame(item, pool.acquire());
        assertFalse(item.state.a);
        assertEquals(1, created[0]);

        Pools.Pool<List<String>> lists = a_2.a();
        List<String> list = lists.acquire();
        list.add("x");
        lists.release(list);
        List<String> again = lists.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }
}
