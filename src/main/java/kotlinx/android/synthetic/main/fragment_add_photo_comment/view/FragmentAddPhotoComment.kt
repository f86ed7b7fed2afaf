// Stands in for the Kotlin Android Extensions accessors of layout fragment_add_photo_comment (the plugin can't run
// under Maven with Kotlin 2): one View extension per id that the code uses.
package kotlinx.android.synthetic.main.fragment_add_photo_comment.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.cyvatix.app.R

val View.titlePanel: TextView get() = findViewById(R.id.titlePanel)
val View.previewView: ImageView get() = findViewById(R.id.previewView)
val View.loadingView: ProgressBar get() = findViewById(R.id.loadingView)
val View.comment: EditText get() = findViewById(R.id.comment)
val View.sendButton: ImageView get() = findViewById(R.id.sendButton)
