// Stands in for the Kotlin Android Extensions accessors of layout fragment_inspection (the plugin can't run
// under Maven with Kotlin 2): one View extension per id that the code uses.
package kotlinx.android.synthetic.main.fragment_inspection.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.R

val View.titlePanel: TextView get() = findViewById(R.id.titlePanel)
val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val View.loadingView: ProgressBar get() = findViewById(R.id.loadingView)
