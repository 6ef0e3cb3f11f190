package kotlinx.android.synthetic.main.about_us.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.raldera.offshore.mobiletracker.R

// The views of layout about_us, looked up by id under the given view.

val View.llAbout: LinearLayout get() = findViewById(R.id.llAbout)
val View.llRate: LinearLayout get() = findViewById(R.id.llRate)
val View.llShare: LinearLayout get() = findViewById(R.id.llShare)
val View.llFeedback: LinearLayout get() = findViewById(R.id.llFeedback)
val View.tvAppName: TextView get() = findViewById(R.id.tvAppName)
val View.tvVersion: TextView get() = findViewById(R.id.tvVersion)
val View.tvMore: TextView get() = findViewById(R.id.tvMore)
