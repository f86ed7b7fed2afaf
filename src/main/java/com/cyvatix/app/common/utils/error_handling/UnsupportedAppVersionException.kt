/*
 * Thrown for unsupported app versions; handleError shows an update prompt.
 */
package com.cyvatix.app.common.utils.error_handling

class UnsupportedAppVersionException : RuntimeException("This version of the app is not supported anymore. Please update to the latest version.")
