package online.talvero.readyapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** Shown once the demo is used up or the licence is revoked: Buy opens the purchase page, Close ends the task. */
class DemoExpiredActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ResourceIds.style.MobileNodeReadyAppTheme)
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = "The demo time is used up. Buy a licence to go on using the app." })
            addView(Button(context).apply { text = "Buy"; setOnClickListener(ExpiredClickListener(this@DemoExpiredActivity, 0)) })
            addView(Button(context).apply { text = "Close"; setOnClickListener(ExpiredClickListener(this@DemoExpiredActivity, 1)) })
        })
    }

    companion object {
        @JvmStatic
        fun openPurchasePage(activity: DemoExpiredActivity, view: View) {
            val url = ReadyAppRuntime.coordinator?.config?.purchaseUrl ?: return
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        @JvmStatic
        fun closeAndRemoveTask(activity: DemoExpiredActivity, view: View) {
            activity.finishAndRemoveTask()
        }
    }
}
