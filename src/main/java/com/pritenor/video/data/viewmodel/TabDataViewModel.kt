/*
 * Supplies bottom-tab and red-dot data to callers. Red-dot checks go straight to the injected
 * MainRepository, and requestBottomTabInfo fetches tab info in the background and stores it in
 * BottomTabEntityCache. getTabInfo does not use that cache: it reads tab.json from the assets
 * through getFromAssets, parses it with Gson and applies asyncSchedulers.
 */
package com.pritenor.video.data.viewmodel

import android.content.Context
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.TypeReference
import com.google.gson.Gson
import com.pritenor.video.schedulers.asyncSchedulers
import com.pritenor.video.data.models.jsondata.BottomTabEntity
import com.pritenor.video.data.models.jsondata.BottomTabEntityCache
import com.pritenor.video.data.repositories.MainRepository
import rx.Observable
import java.nio.charset.Charset
import org.json.JSONObject

class TabDataViewModel(val context: Context) :BaseViewModel(context),KodeinInjected {
    private val mainRepositoryDelegate = injector.a().c(MainRepositoryTypeToken(),null)
    /**
     * Delegated property, so every access to mainRepository goes through the delegate built above.
     */
    private val mainRepository by mainRepositoryDelegate

    private var bottomTabEntityCache = BottomTabEntityCache(context.applicationContext)
    override fun release() {
    }

    private class MainRepositoryTypeToken :TypeReference<MainRepository>() {}


    /**
     * 输入本地的所有红点的key值
     */
    fun requestRedDotNotice(redDotCheckList:ArrayList<String>):Observable<JSONObject>{
        return mainRepository.requestRedDotNotice(redDotCheckList)
    }

    /**
     * 异步拉取数据，并且缓存
     */
    fun requestBottomTabInfo(){
        mainRepository.bottomTabInfo
                .compose(asyncSchedulers())
                .subscribe({
                    // Results are only cached and nothing reaches the caller; because the error
                    // handler is empty, a failed fetch never calls cache.
                    bottomTabEntityCache.cache(it)
                },{

                })
    }

    fun getTabInfo():Observable<BottomTabEntity>{
        // Always served from the bundled tab.json asset, not from the repository or the cache.
        return mockTab()
    }

    fun mockTab():Observable<BottomTabEntity>{
        return getFromAssets("tab.json")
            .map {
                // Any parse exception thrown inside map reaches subscribers through onError.
                Gson().fromJson(JSONObject(it).toString(), BottomTabEntity::class.java)
            }
            .compose(asyncSchedulers())
    }



    fun getFromAssets(fileName:String):Observable<String>{
        return Observable.create(Observable.OnSubscribe<String> {
            subscriber->

            try {
                val resources = context.resources
                //获取assets资源管理器
                val assetManager = resources.assets
                //通过管理器打开文件并读取
                val inputStream = assetManager.open(fileName)
                // The buffer is sized by available() and filled with a single read, and use closes
                // the stream afterwards.
                val ds = inputStream.use { ByteArray(it.available()).also { b -> it.read(b) } }
                val charset = Charset.forName("UTF-8")
                subscriber.onNext(String(ds,charset))
                subscriber.onCompleted()
            } catch (e: Exception) {
                // Missing assets and read errors are delivered as onError rather than thrown to
                // the subscriber.
                subscriber.onError(e)
            }
        })
    }

}
