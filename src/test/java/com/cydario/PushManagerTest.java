/*
 * Checks that init selects the push provider getSelectedName reports, and that setAlias reaches
 * that provider.
 */
package com.cydario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {

    @Test
    public void initSelectsJPushAndRoutesAliasToIt() {
        Context context = RuntimeEnvironment.getApplication();
        PushManager.init(context);
        assertEquals("jiguang_push", PushManager.getSelectedName());
        PushManager.setAlias(context, 1, "13800000000");
        // ShadowLog keeps every Log call of the test, so the alias showing up under the provider's
        // tag shows that the call went there.
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(log -> log.msg.contains("13800000000")));
    }
}
