// Stand-in for Google Sign-In's options (play-services-auth), see GoogleSignIn.kt.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions(val clientId: String?, val scopes: Set<String>) {

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, setOf("openid"))
    }

    class Builder(options: GoogleSignInOptions) {
        private var clientId = options.clientId
        private val scopes = options.scopes.toMutableSet()

        /**
         * Takes any ID with no check, unlike the real builder, which rejects an empty one.
         */
        fun requestIdToken(serverClientId: String) = apply { clientId = serverClientId }
        fun requestEmail() = apply { scopes += "email" }
        fun requestProfile() = apply { scopes += "profile" }
        fun requestId() = apply { scopes += "openid" }
        fun build() = GoogleSignInOptions(clientId, scopes)
    }
}
