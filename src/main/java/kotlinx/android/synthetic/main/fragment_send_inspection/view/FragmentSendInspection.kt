// Stands in for the Kotlin Android Extensions accessors of layout fragment_send_inspection (the plugin can't run
// under Maven with Kotlin 2): one View extension per id that the code uses.
package kotlinx.android.synthetic.main.fragment_send_inspection.view

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cyvatix.app.R

val View.animationPanel: FrameLayout get() = findViewById(R.id.animationPanel)
val View.animationView: LottieAnimationView get() = findViewById(R.id.animationView)
val View.messageLabel: TextView get() = findViewById(R.id.messageLabel)
val View.progressTrack: LinearLayout get() = findViewById(R.id.progressTrack)
val View.progressView: View get() = findViewById(R.id.progressView)
val View.progressLabel: TextView get() = findViewById(R.id.progressLabel)
val View.errorLabel: TextView get() = findViewById(R.id.errorLabel)
val View.errorButton: Button get() = findViewById(R.id.errorButton)
