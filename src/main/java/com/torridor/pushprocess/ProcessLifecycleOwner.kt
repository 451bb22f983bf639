/*
 * Reports whether this process has any started activity by broadcasting each switch between
 * foreground and background. install attaches the single instance to the Application, which
 * registers activity lifecycle callbacks. Those callbacks share startedCount, and when it moves
 * between zero and one a broadcast goes out with the state and the process id. install must run
 * first, because sendStateBroadcast reads the lateinit application.
 */
package com.torridor.pushprocess

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Process
import com.tencent.qcloud.tim.push.utils.TIMPushLog

class ProcessLifecycleOwner private constructor() {
    private lateinit var application: Application
    /**
     * Number of activities now between onStart and onStop; changed only by the registered
     * callbacks.
     */
    private var startedCount = 0

    companion object {
        private const val TAG = "ProcessLifecycleOwner"
        const val ACTION_PROCESS_STATE_CHANGED = "PushPluginProcessStateChanged"
        const val KEY_PROCESS_STATE = "ProcessState"
        const val STATE_FOREGROUND = 0
        const val STATE_BACKGROUND = 1
        const val KEY_PROCESS_ID = "ProcessID"

        private var instance = ProcessLifecycleOwner()

        @JvmStatic
        fun getInstance(): ProcessLifecycleOwner {
            return instance
        }

        fun install(application: Application) {
            getInstance().attach(application)
            TIMPushLog.i(TAG, "ProcessLifecycleOwner is attached to the application.")
        }
    }


    /**
     * Receivers read STATE_FOREGROUND or STATE_BACKGROUND under KEY_PROCESS_STATE, plus this
     * process's pid under KEY_PROCESS_ID, so they can tell which process changed.
     */
    private fun sendStateBroadcast(isForeground: Boolean) {
        val extras = Bundle()
        extras.putInt(KEY_PROCESS_STATE, if (isForeground) STATE_FOREGROUND else STATE_BACKGROUND)
        extras.putInt(KEY_PROCESS_ID, Process.myPid())
        application.sendBroadcast(
            Intent(ACTION_PROCESS_STATE_CHANGED).putExtras(extras)
        )
    }

    // Counts started activities; the first start and the last stop flip the process state.
    private fun registerLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks() {
            override fun onActivityStarted(activity: Activity) {
                startedCount++
                if (startedCount == 1) {
                    sendStateBroadcast(true)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                startedCount--
                if (startedCount == 0) {
                    sendStateBroadcast(false)
                }
            }
        })
    }

    private fun attach(application: Application) {
        this.application = application
        registerLifecycleCallbacks()
    }
}
