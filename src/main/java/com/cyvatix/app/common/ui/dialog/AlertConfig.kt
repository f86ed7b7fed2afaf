/*
 * Carries a dialog's text, button labels, cancel setting and click callbacks.
 */
package com.cyvatix.app.common.ui.dialog

import java.io.Serializable

data class AlertConfig(
        val title: String,
        val message: String,
        val errorMessage: String? = null,
        val cancelable: Boolean = true,
        val positiveButtonText: String? = null,
        val negativeButtonText: String? = null,
        val onClick: ((Boolean) -> Unit)? = null
) : Serializable {
        /**
         * The input settings sit outside the constructor, so equals, hashCode and copy ignore
         * them.
         */
        var inputHint: Int? = null

        var inputOnClick: ((String) -> Unit)? = null

        /**
         * Mutates and returns this same instance, so it chains after construction.
         */
        fun withInput(inputHint: Int? = null, inputOnClick: ((String) -> Unit)? = null): AlertConfig {
                this.inputHint = inputHint
                this.inputOnClick = inputOnClick
                return this
        }
}
