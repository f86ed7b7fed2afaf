/*
 * Unwraps the user profile from a profile response's settings envelope.
 */
package com.cyvatix.app.login.gateway

import com.cyvatix.app.common.domain.UserProfile

class AuthConverter {

    fun fromNetwork(response: ProfileAPIResponse): UserProfile = response.profile
}
