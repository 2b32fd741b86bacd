/*
 * Copies the "start_status" int extra into LoginActivity.startStatus during ARouter injection,
 * keeping the field's current value when the extra is missing.
 */
package com.quateno.lubo.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `LoginActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException for any other target.
        val substitute = target as LoginActivity
        substitute.startStatus =
            substitute.intent.getIntExtra("start_status", substitute.startStatus)
    }
}
