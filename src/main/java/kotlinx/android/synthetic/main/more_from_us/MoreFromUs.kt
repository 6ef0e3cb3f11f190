package kotlinx.android.synthetic.main.more_from_us

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.raldera.offshore.mobiletracker.R

// The views of layout more_from_us, looked up by id in the activity.

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.rlActionbar: RelativeLayout get() = findViewById(R.id.rlActionbar)
val Activity.tvActionbar: TextView get() = findViewById(R.id.tvActionbar)
val Activity.webview: WebView get() = findViewById(R.id.webview)
