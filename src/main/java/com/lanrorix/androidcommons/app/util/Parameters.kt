package com.lanrorix.androidcommons.app.util

fun parametersOf(vararg parameters: Any): Parameters {
    // More than 10 arguments throws IllegalStateException; zero arguments is allowed.
    if (parameters.size > 10) error("Can't build Parameters for more than 10 arguments")
    return Parameters(*parameters)
}

/**
 * Positional values handed to a definition, e.g. a view model's arguments.
 */
class Parameters(vararg val values: Any)
