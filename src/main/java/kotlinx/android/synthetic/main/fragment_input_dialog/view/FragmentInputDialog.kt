// Stands in for the Kotlin Android Extensions accessors of layout fragment_input_dialog (the plugin can't run
// under Maven with Kotlin 2): one View extension per id that the code uses.
package kotlinx.android.synthetic.main.fragment_input_dialog.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cyvatix.app.R
import com.google.android.material.textfield.TextInputLayout

val View.ivClose: ImageView get() = findViewById(R.id.ivClose)
val View.titleView: TextView get() = findViewById(R.id.titleView)
val View.messageView: TextView get() = findViewById(R.id.messageView)
val View.positiveButton: Button get() = findViewById(R.id.positiveButton)
val View.negativeButton: Button get() = findViewById(R.id.negativeButton)
val View.tilInput: TextInputLayout get() = findViewById(R.id.tilInput)
val View.etInput: EditText get() = findViewById(R.id.etInput)
