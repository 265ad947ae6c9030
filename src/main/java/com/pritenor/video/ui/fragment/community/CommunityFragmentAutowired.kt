/*
 * Router injector for CommunityFragment: inject fetches the serialization service and copies the
 * "author_id" argument into authorId, where onViewCreated then checks it for emptiness.
 */
package com.pritenor.video.ui.fragment.community

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CommunityFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as CommunityFragment
        // Expects a CommunityFragment whose arguments are set. A missing key gives a null
        // authorId.
        substitute.authorId = substitute.arguments!!.getString("author_id")
    }
}
