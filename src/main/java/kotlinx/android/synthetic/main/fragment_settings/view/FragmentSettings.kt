// Stands in for the Kotlin Android Extensions accessors of layout fragment_settings (the plugin can't run
// under Maven with Kotlin 2): one View extension per id that the code uses.
package kotlinx.android.synthetic.main.fragment_settings.view

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.cyvatix.app.R

val View.appVersionValue: TextView get() = findViewById(R.id.appVersionValue)
val View.phoneValue: TextView get() = findViewById(R.id.phoneValue)
val View.emailValue: TextView get() = findViewById(R.id.emailValue)
val View.countryValue: TextView get() = findViewById(R.id.countryValue)
val View.inspectionCenter: LinearLayout get() = findViewById(R.id.inspectionCenter)
val View.inspectionCenterValue: TextView get() = findViewById(R.id.inspectionCenterValue)
val View.logout: TextView get() = findViewById(R.id.logout)
val View.gpsSetting: LinearLayout get() = findViewById(R.id.gpsSetting)
val View.gpsSwitch: SwitchCompat get() = findViewById(R.id.gpsSwitch)
val View.toggleTheme: TextView get() = findViewById(R.id.toggleTheme)
val View.tabInspection: FrameLayout get() = findViewById(R.id.tabInspection)
val View.tabArchive: FrameLayout get() = findViewById(R.id.tabArchive)
val View.tabSettings: FrameLayout get() = findViewById(R.id.tabSettings)
val View.loadingView: ProgressBar get() = findViewById(R.id.loadingView)
