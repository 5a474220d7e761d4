// Stand-in for Google Play services tasks (com.google.android.gms.tasks, not served here): an
// already finished task whose listeners are called on the main looper.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<T>(val isSuccessful: Boolean, val result: T?) {
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post {
            // Skips only destroyed activities, while Play services removes an activity-scoped
            // listener at onStop.
            if (!activity.isDestroyed) listener.onComplete(this)
        }
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
