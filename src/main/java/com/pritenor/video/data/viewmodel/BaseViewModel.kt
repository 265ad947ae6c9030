/*
 * Base for view models: each instance fills its own Kodein injector from the application container
 * at construction, so subclass `by instance()` properties resolve from it.
 */
package com.pritenor.video.data.viewmodel

import android.arch.lifecycle.LifecycleObserver
import android.content.Context

import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein

abstract class BaseViewModel constructor(context: Context) : LifecycleObserver , KodeinInjected {
    override val injector: KodeinInjector = KodeinInjector()

    init {
        // Runs before any subclass initializer, so dependencies are wired up before subclass code
        // uses them.
        injector.inject(context.appKodein.invoke())
    }

    /**
     * Empty hook that subclasses override to free their own resources.
     */
    open fun release(){

    }
}
