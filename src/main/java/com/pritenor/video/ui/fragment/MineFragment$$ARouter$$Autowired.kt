/*
 * ARouter injector that copies the boolean "external" argument into the target MineFragment's
 * external field.
 */
package com.pritenor.video.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this class by its name, so it must stay MineFragment$$ARouter$$Autowired
class `MineFragment$$ARouter$$Autowired` : ISyringe {
    private var mSerializationService: SerializationService? = null
    override fun inject(any: Any) {
        mSerializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast lets null through, but the !! below throws if the target or its arguments are
        // null; a missing key reads as false.
        val mineFragment = any as MineFragment?

        mineFragment!!.external = mineFragment.arguments!!.getBoolean("external")
    }
}
