// Stand-in for the push SDK's logger, which no registry serves: writes to Android's log.
package com.tencent.qcloud.tim.push.utils

import android.util.Log

object TIMPushLog {
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
