/*
 * Declares a contract with one no-argument operation that reloads dependencies.
 */
package com.cyvatix.app.app.di

interface IDependenciesService {
    fun reloadDependencies()
}
