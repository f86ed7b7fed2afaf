/*
 * Holds a shared constant: 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day.
 */
package com.cyvatix.app.common.consts

object Constants {

    const val FormFieldsCacheExpiration = 24 * 60 * 60 * 1000L

}
