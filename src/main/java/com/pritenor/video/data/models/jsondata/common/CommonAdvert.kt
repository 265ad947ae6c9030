/*
 * Models one advert read from JSON and turns its target string and each target_addition string
 * into typed objects. Each string is read as a URI whose host picks the kind and whose query
 * parameters fill the fields. The Target and the TargetAddition list are built lazily on first
 * request and cached, so later changes to the source strings are not seen. Flag parameters become
 * true only for the exact value "1". hasTest and LogEMC.needTimerLog both match a value exactly
 * against a comma-separated list.
 */
package com.pritenor.video.data.models.jsondata.common

import android.net.Uri
import android.text.TextUtils

class CommonAdvert {

    companion object {
        val ADVERT_CARD_TYPE_FEED = "feed"
        val ADVERT_CARD_TYPE_DETAIL = "detail"
        val ADVERT_CARD_TYPE_MINI = "mini"
        val ADVERT_CARD_TYPE_PICTEXT = "pictext"
    }

    constructor()

    /**
     * Within this class, this constructor is the only place target is assigned, since the field is
     * private; the value feeds the lazily built Target.
     */
    constructor(target: String) {
        this.target = target
    }

    var id: String = ""
    var type: String = ""
    var image_url: String = ""
    var image_url_1: String = ""
    var hint_type: Int = 0
    var corner_top: String = ""
    var corner_bottom: String = ""
    var topic: String = ""
    var title: String = ""
    var sub_title: String = ""
    var desc: String = ""
    var hint_top: String = ""
    var hint_bottom: String = ""
    var video_url: String = ""
    private var target: String = ""
    var detail_url: String = ""
    var tag: String = ""
    var duration: Int = 0
    var emc_type: String = ""
    var target_addition = arrayListOf<String>()
    var display_type: DisplayType = DisplayType()

    var show_ignore: Boolean = false
    var downLoading: Boolean = false
    var settings: Settings = Settings()
    var testTimer: List<String>? = null
    var re: String = ""
    var installed: Boolean = false
    var model: AdvertModel = AdvertModel.UNKNOWN
    var proportion: String = ""
    var show_timer: Boolean = false
    var lastLogTime: Long = 0
    var lastBindTime: Long = 0

    /**
     * Splits re on commas once and caches the pieces in testTimer, so later edits to re are
     * ignored. For example, with re "3,15", hasTest("15") is true and hasTest("1") is false
     * because only exact matches count. An empty re gives false and leaves the cache untouched.
     */
    fun hasTest(t: String): Boolean {
        return if (!TextUtils.isEmpty(re)) {
            if (testTimer == null) {
                testTimer = ArrayList()
                testTimer = re.split(',')
            }
            testTimer!!.contains(t)
        } else false
    }

    /**
     * Built from target on first read and then reused, so every call to getTarget returns the same
     * instance.
     */
    private var tg: Target? = null
        get() {
            if (field == null) {
                field = Target(target)
            }
            return field
        }

    fun getTargetStr(): String {
        return target
    }

    /**
     * The tg getter always assigns a Target before returning it. An empty or unrecognised target
     * therefore yields a Target with an empty type and null linker, intenter and video.
     */
    fun getTarget(): Target {
        return tg!!
    }

    private var addition: ArrayList<TargetAddition>? = null

    /**
     * Converts each target_addition string into a TargetAddition on the first call and caches the
     * list. Strings added to target_addition afterwards are not picked up.
     */
    fun getAddition(): ArrayList<TargetAddition> {
        if (addition == null) {
            addition = ArrayList()
            target_addition.forEach {
                addition!!.add(TargetAddition(it))
            }
        }
        return addition!!
    }

    enum class AdvertModel {
        UNKNOWN,
        SPLASH,
        FEED,
        BANNER,
        PLAYER_START,
        PLAYER_END,
        PLAYER_PAUSE,
        PLAYER_CORNER
    }

    class Target {
        fun isLinker(): Boolean {
            return "Linker".equals(type, true)
        }

        fun isIntenter(): Boolean {
            return "Intenter".equals(type, true)
        }

        fun isVideo(): Boolean {
            return "Video".equals(type, true)
        }

        /**
         * Video and unrecognised targets get an empty string. Linker reads launch_package_name,
         * and Intenter reads package_name.
         */
        fun getPackageName(): String? {
            return if (isLinker()) {
                linker!!.launch_package_name
            } else if (isIntenter()) {
                intenter!!.package_name
            } else {
                ""
            }
        }

        var type: String = ""
        var linker: Linker? = null
        var intenter: Intenter? = null
        var video: Video? = null

        /**
         * The host is compared without regard to case, and type stores the canonical spelling. For
         * example, host "linker" gives type "Linker" and fills only linker; any other host leaves
         * type empty.
         */
        constructor(target: String) {
            type = ""
            val uri = Uri.parse(target)
            val host: String? = uri.host
            if ("Linker".equals(host, true)) {
                type = "Linker"
                this.linker = Linker(uri)
            } else if ("Intenter".equals(host, true)) {
                type = "Intenter"
                this.intenter = Intenter(uri)
            } else if ("Video".equals(host, true)) {
                type = "Video"
                this.video = Video(uri)
            }
        }

        class Linker {

            var deeplink: String = ""
            var link_url: String = ""
            var launch_type: String = ""
            var launch_package_name: String = ""
            var closeable: Boolean = false

            /**
             * closeable stays false when the parameter is empty. Any non-empty value other than
             * "1" also sets it false.
             */
            constructor(uri: Uri) {
                this.deeplink = uri.getParameter("deeplink")
                this.link_url = uri.getParameter("link_url")
                this.launch_type = uri.getParameter("launch_type")
                this.launch_package_name = uri.getParameter("launch_package_name")
                val temp = uri.getParameter("closeable")
                if (!TextUtils.isEmpty(temp)) {
                    this.closeable = temp == "1"
                }
            }
        }

        class Intenter {
            var deeplink: String = ""
            var package_name: String = ""
            var app_url: String = ""
            var app_name: String = ""
            var app_icon: String = ""
            var app_desc: String = ""
            var prompt: Boolean = false
            var cancelable: Boolean = false
            var auto_launch: Boolean = false
            var install_notify: String = ""
            var app_channel: String = ""
            var app_ref: String = ""
            var app_id: String = ""
            var closeable: Boolean = false
            var popup: Boolean = false

            /**
             * Each boolean flag here follows the same rule: "1" means true, and any other value,
             * or none, means false.
             */
            constructor(uri: Uri) {
                this.deeplink = uri.getParameter("deeplink")
                this.package_name = uri.getParameter("package_name")
                this.app_url = uri.getParameter("app_url")
                this.app_name = uri.getParameter("app_name")
                this.app_icon = uri.getParameter("app_icon")
                this.app_desc = uri.getParameter("app_desc")
                val temp = uri.getParameter("prompt")
                if (!TextUtils.isEmpty(temp)) {
                    this.prompt = temp == "1"
                }
                val cancelableTemp = uri.getParameter("cancelable")
                if (!TextUtils.isEmpty(cancelableTemp)) {
                    this.cancelable = cancelableTemp == "1"
                }
                val autoLaunchTemp = uri.getParameter("auto_launch")
                if (!TextUtils.isEmpty(autoLaunchTemp)) {
                    this.auto_launch = autoLaunchTemp == "1"
                }
                this.install_notify = uri.getParameter("install_notify")
                this.app_channel = uri.getParameter("app_channel")
                this.app_ref = uri.getParameter("app_ref")
                this.app_id = uri.getParameter("app_id")
                val closeableTemp = uri.getParameter("closeable")
                if (!TextUtils.isEmpty(closeableTemp)) {
                    this.closeable = closeableTemp == "1"
                }
                val popupTemp: String = uri.getParameter("popup")
                if (!TextUtils.isEmpty(popupTemp)) {
                    this.popup = popupTemp == "1"
                }
            }
        }

        public class Video {

            var vid: String = ""
            var from: String = ""

            constructor(uri: Uri) {
                this.vid = uri.getParameter("vid")
                this.from = uri.getParameter("from")
            }
        }
    }

    class TargetAddition {
        var logemc: LogEMC? = null
        var loghttp: LogHTTP? = null
        private var type: String

        /**
         * Host "logEmc" fills logemc and host "logHttp" fills loghttp, both matched without regard
         * to case. Any other host leaves both null, so isLogEMC and isLogHTTP both return false.
         */
        constructor(addition: String) {
            type = ""
            val uri = Uri.parse(addition)
            val host: String? = uri.host
            if ("logEmc".equals(host, true)) {
                type = "logEmc"
                this.logemc = LogEMC(uri)
            } else if ("logHttp".equals(host, true)) {
                type = "logHttp"
                this.loghttp = LogHTTP(uri)
            }
        }

        fun isLogEMC(): Boolean {
            return "logEmc".equals(type, true)
        }

        fun isLogHTTP(): Boolean {
            return "logHttp".equals(type, true)
        }

        class LogEMC {

            var payload: String = ""
            var video_timer: String = ""
            var timer: List<String>? = null

            constructor(uri: Uri) {
                payload = uri.getParameter("payload")
                video_timer = uri.getParameter("video_timer")
                if (!TextUtils.isEmpty(video_timer)) {
                    timer = video_timer.split(',')
                }
            }

            /**
             * For example, with video_timer "5,30", needTimerLog("30") is true and
             * needTimerLog("3") is false. When video_timer is empty, timer stays null and the
             * result is always false.
             */
            fun needTimerLog(time: String): Boolean {
                return timer != null && timer!!.contains(time)
            }
        }

        class LogHTTP {
            var url: String = ""
            var event: String = ""
            var timer: String = ""

            /**
             * timer is kept as the raw string here, unlike LogEMC, which splits its video_timer
             * into a list.
             */
            constructor(uri: Uri) {
                this.url = uri.getParameter("url")
                this.event = uri.getParameter("event")
                this.timer = uri.getParameter("timer")
            }
        }
    }
}
