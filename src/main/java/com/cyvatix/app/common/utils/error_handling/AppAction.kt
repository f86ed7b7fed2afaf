package com.cyvatix.app.common.utils.error_handling

/**
 * Defined different actions within the app to categorize errors.
 * This helps to provide more meaningful error to the user.
 */
enum class AppAction(val details: String) {
    /**
     * details builds the generic error title; for example, Login gives "Error (Login)".
     */
    LoadAppointments("Load appointments list"),
    Login("Login"),
    Logout("Logout"),

    AssignInspection("Assign inspection"),
    SendInspection("Send inspection"),
    CheckInspection("Check inspection"),

    AttachFile("Attach file"),
    AddPhoto("Add photo"),

    LoadProfile("Load profile")
}
