/*
 * Wraps one exit or outbound action as a callable, which kind picks each time it is invoked.
 */
package org.tornevio.map

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.net.toUri

/**
 * Every kind runs a side effect and returns Unit.
 */
class LeaveAppAction(private val context: Context, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            // Does nothing when context is not an Activity.
            0 -> (context as? Activity)?.finishAffinity()
            // Kind 2, and every kind other than 0 and 2, each hand a fixed web address to whatever
            // app handles ACTION_VIEW.
            2 -> context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://vendor.example/privacy_en.html".toUri()
                )
            )
            else -> context.startActivity(
                Intent(Intent.ACTION_VIEW, "https://vendor.example/shop/buy.html".toUri())
            )
        }
        return Unit
    }
}
