package com.cyvatix.app.login.domain

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * Takes the OAuth client ID and returns the ID token paired with any failure, so either side may
 * be null.
 */
class GoogleSignInContract : ActivityResultContract<String, Pair<String?, Exception?>>() {

    override fun createIntent(context: Context, clientId: String): Intent {
        // Настройка параметров Google Sign-In.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId) // Указывает идентификатор клиента OAuth приложения.
            .requestEmail() // Запрашивает доступ к адресу электронной почты пользователя.
            .requestProfile() // Запрашивает данные профиля пользователя.
            .requestId()
            .build()

        // Создание клиента Google Sign-In с указанными настройками.
        val client = GoogleSignIn.getClient(context, gso)
        // Возвращаем интент для запуска активити аутентификации Google.
        return client.signInIntent
    }

    /**
     * resultCode is ignored and success is judged by the sign-in task alone. takeIf guards the
     * read of result, which throws on a failed task. On failure the token is null.
     */
    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): Pair<String?, Exception?> {

        // Получение задачи входа из результата активити.
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        // Обработка результата аутентификации.
        return task.takeIf { it.isSuccessful } // Извлечение аккаунта, если аутентификация успешна.
            ?.result
            ?.idToken to task.exception // Возвращаем токен ID и исключение (если произошла ошибка).
    }
}
