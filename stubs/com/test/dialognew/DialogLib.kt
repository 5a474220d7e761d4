// Stand-in for the maker's rate-dialog library com.test.dialognew (not served): a small rate dialog
// built in code (5-star RatingBar). 4-5 stars report onRate; 1-3 stars open the feedback step
// (RateCallback.onFBShow, then onFB(choice) or onCancelFb); cancelling reports onCancel. Also
// starts a mail intent (ACTION_SENDTO mailto:, else ACTION_SEND) and has the View.show(Boolean) helper.
package com.test.dialognew

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar

interface DialogNewInterface {
    fun onRate(rate: Int)

    fun onFB(choice: Int)

    fun onCancel()

    fun onCancelFb()
}

interface RateCallback {
    fun onFBShow()
}

fun View.show(isShow: Boolean) {
    visibility = if (isShow) View.VISIBLE else View.GONE
}

class DialogLib private constructor() {
    fun showDialogRate(context: Context?, dialogNewInterface: DialogNewInterface, rateCallback: RateCallback) {
        if (context == null) return
        val ratingBar = RatingBar(context).apply {
            numStars = 5
            stepSize = 1f
            rating = 5f
            setOnRatingBarChangeListener { bar, value, _ -> if (value < 1f) bar.rating = 1f }
        }
        val content = FrameLayout(context).apply {
            addView(ratingBar, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            ))
        }
        AlertDialog.Builder(context)
            .setTitle("Rate this app")
            .setMessage("How many stars would you give us?")
            .setView(content)
            .setCancelable(false)
            .setPositiveButton("Rate") { _, _ ->
                val stars = ratingBar.rating.toInt()
                if (stars >= 4) {
                    dialogNewInterface.onRate(stars)
                } else {
                    showDialogFeedback(context, dialogNewInterface, rateCallback)
                }
            }
            .setNegativeButton("Not now") { _, _ -> dialogNewInterface.onCancel() }
            .show()
    }

    private fun showDialogFeedback(context: Context, dialogNewInterface: DialogNewInterface, rateCallback: RateCallback) {
        rateCallback.onFBShow()
        AlertDialog.Builder(context)
            .setTitle("What went wrong?")
            .setCancelable(false)
            .setItems(FEEDBACK_CHOICES) { _, which -> dialogNewInterface.onFB(which + 1) }
            .setNegativeButton("Cancel") { _, _ -> dialogNewInterface.onCancelFb() }
            .show()
    }

    fun sendEmailMoree(context: Context, to: Array<String>, subject: String, body: String) {
        val sendTo = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        val send = Intent(Intent.ACTION_SEND).setType("message/rfc822")
        for (intent in listOf(sendTo, send)) {
            intent.putExtra(Intent.EXTRA_EMAIL, to)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(sendTo)
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(send)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "sendEmailMoree: no mail app", e)
            }
        }
    }

    companion object {
        private const val TAG = "DialogLib"
        private val FEEDBACK_CHOICES = arrayOf("Too many ads", "Hard to use", "Converting failed", "Other")

        @JvmField
        val instance = DialogLib()

        fun getInstance(): DialogLib = instance
    }
}
