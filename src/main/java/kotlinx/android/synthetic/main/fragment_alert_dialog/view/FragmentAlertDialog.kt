// Stands in for the Kotlin Android Extensions accessors of layout fragment_alert_dialog (the plugin can't run
// under Maven with Kotlin 2): one View extension per id that the code uses.
package kotlinx.android.synthetic.main.fragment_alert_dialog.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cyvatix.app.R

val View.titleView: TextView get() = findViewById(R.id.titleView)
val View.messageView: TextView get() = findViewById(R.id.messageView)
val View.positiveButton: Button get() = findViewById(R.id.positiveButton)
val View.negativeButton: Button get() = findViewById(R.id.negativeButton)
