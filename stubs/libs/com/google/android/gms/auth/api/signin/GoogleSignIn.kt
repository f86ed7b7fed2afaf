// Stand-in for Google Sign-In (play-services-auth), which can't be had here: a sign-in service is
// not rebuilt. The sign-in intent goes to whatever answers ACTION_SIGN_IN (on a device: the
// sign-in service; in tests: the test), and the answer carries the account's ID token.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_CLIENT_ID = "client_id"
    const val EXTRA_ID_TOKEN = "id_token"
    const val EXTRA_EMAIL = "email"

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    /**
     * A result without an ID token is a cancelled sign-in.
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val token = data?.getStringExtra(EXTRA_ID_TOKEN)
            ?: return Tasks.forException(ApiException(Status.RESULT_CANCELED))
        return Tasks.forResult(GoogleSignInAccount(token, data.getStringExtra(EXTRA_EMAIL)))
    }
}

class GoogleSignInClient(private val context: Context, private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
            .setPackage(context.packageName)
            .putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.clientId)
}

class GoogleSignInAccount(val idToken: String?, val email: String?)
