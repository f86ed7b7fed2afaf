package com.lanrorix.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.direct
import org.kodein.di.generic

/**
 * The container the view model delegates build view models from.
 */
val KodeinAware.overridingKodein: Kodein
  get() = kodein

/**
 * Builds the requested view model from the view model's binding in Kodein.
 */
fun DIViewModelProvider(kodein: Kodein, tag: String?): ViewModelProvider.Factory =
  object : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
      kodein.direct.Instance(TT(modelClass), tag)
  }

/**
 * Builds the requested view model from its factory binding in Kodein, which takes the argument
 * that argFactory gives.
 */
inline fun <reified TArgument> DIViewModelProvider(
  kodein: Kodein,
  tag: String?,
  crossinline argFactory: () -> TArgument?
): ViewModelProvider.Factory =
  object : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
      kodein.direct.Instance(generic<TArgument>(), TT(modelClass), tag, argFactory() as TArgument)
  }
