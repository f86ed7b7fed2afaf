/*
 * Light and dark theme choices, each paired with its title string resource.
 */
package com.cyvatix.app.settings.domain

import androidx.annotation.StringRes
import com.cyvatix.app.R

enum class DarkThemeMode(@StringRes val titleId: Int) {
    LIGHT(R.string.light_theme), DARK(R.string.dark_theme)
}
