/*
 * Lazy property delegates that fetch a ViewModel of the reified type through the androidx
 * ViewModelProviders, with a DIViewModelProvider built from the receiver's overridingKodein, an
 * optional tag and, in the argument overloads, an argFactory. viewModel scopes the instance to the
 * receiver fragment or activity, while sharedViewModel scopes it to the fragment's host activity.
 * Nothing is looked up until the delegate is first read.
 */
package com.lanrorix.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import org.kodein.di.KodeinAware

inline fun <reified TViewModel : ViewModel, TFragment> TFragment.viewModel(tag: String? = null): Lazy<TViewModel>
        where TFragment : Fragment, TFragment : KodeinAware = lazy {
  // Asking again for the same class on this fragment returns the stored instance rather than
  // building a new one.
  androidx.lifecycle.ViewModelProviders.of(this, DIViewModelProvider(overridingKodein, tag)).get(TViewModel::class.java)
}

inline fun <reified TViewModel : ViewModel, TActivity> TActivity.viewModel(tag: String? = null): Lazy<TViewModel>
        where TActivity : FragmentActivity, TActivity : KodeinAware = lazy {
  androidx.lifecycle.ViewModelProviders.of(this, DIViewModelProvider(overridingKodein, tag)).get(TViewModel::class.java)
}

inline fun <reified TViewModel : ViewModel, TFragment> TFragment.sharedViewModel(tag: String? = null): Lazy<TViewModel>
        where TFragment : Fragment, TFragment : KodeinAware = lazy {
  // activity!! throws a NullPointerException if the delegate is first read while the fragment has
  // no host activity.
  androidx.lifecycle.ViewModelProviders.of(activity!!, DIViewModelProvider(overridingKodein, tag)).get(TViewModel::class.java)
}

inline fun <reified TViewModel : ViewModel, reified TArgument, TFragment> TFragment.viewModel(
  tag: String? = null,
  crossinline argFactory: () -> TArgument?
): Lazy<TViewModel>
        where TFragment : Fragment, TFragment : KodeinAware = lazy {
  // argFactory is passed along uncalled, so DIViewModelProvider decides whether and when it runs.
  androidx.lifecycle.ViewModelProviders.of(this, DIViewModelProvider(overridingKodein, tag, argFactory)).get(TViewModel::class.java)
}

inline fun <reified TViewModel : ViewModel, reified TArgument, TActivity> TActivity.viewModel(
  tag: String? = null,
  crossinline argFactory: () -> TArgument?
): Lazy<TViewModel>
        where TActivity : FragmentActivity, TActivity : KodeinAware = lazy {
  androidx.lifecycle.ViewModelProviders.of(this, DIViewModelProvider(overridingKodein, tag, argFactory)).get(TViewModel::class.java)
}

inline fun <reified TViewModel : ViewModel, reified TArgument, TFragment> TFragment.sharedViewModel(
  tag: String? = null,
  crossinline argFactory: () -> TArgument?
): Lazy<TViewModel>
        where TFragment : Fragment, TFragment : KodeinAware = lazy {
  androidx.lifecycle.ViewModelProviders.of(
    activity!!,
    DIViewModelProvider(overridingKodein, tag, argFactory)
  ).get(TViewModel::class.java)
}

/**
 * A null arguments bundle and a missing key both throw IllegalArgumentException, and because TArg
 * is reified, a value of another type fails the cast.
 */
private inline fun <reified TArg, TFragment : Fragment> TFragment.arg(argName: String): Lazy<TArg> = lazy {
  (arguments?.get(argName)
    ?: throw IllegalArgumentException("Could not get argument $argName")) as TArg
}
