/*
 * Gson-mapped reply to a one-time code; either field may be absent and so can be null.
 */
package com.cyvatix.app.login.ui

import com.google.gson.annotations.SerializedName

data class OtpCodeResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("errors") val errors: CodeError?
) {

    data class CodeError(
        @SerializedName("code") val code: String?
    )
}
