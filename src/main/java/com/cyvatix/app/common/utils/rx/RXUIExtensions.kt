/*
 * Each overload prepares an Rx stream for UI code. Upstream work is subscribed on the io
 * scheduler, and results are delivered on the Android main thread. The subscription is bound to
 * the given lifecycle owner through AutoDispose, so callers subscribe on the returned proxy, not
 * on the raw stream.
 */
package com.cyvatix.app.common.utils.rx

import androidx.lifecycle.LifecycleOwner

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.CompletableSubscribeProxy
import com.uber.autodispose.FlowableSubscribeProxy
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * AndroidLifecycleScopeProvider.from disposes at the event that matches the lifecycle state at
 * subscription time. For example, subscribing in onStart disposes in onStop.
 */
fun <T> Observable<T>.applyDefaultUIHandlers(
    viewLifecycleOwner: LifecycleOwner
): ObservableSubscribeProxy<T> {
    return this
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
}

fun <T> Flowable<T>.applyDefaultUIHandlers(
    viewLifecycleOwner: LifecycleOwner
): FlowableSubscribeProxy<T> {
    return this
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
}

fun <T> Single<T>.applyDefaultUIHandlers(
    viewLifecycleOwner: LifecycleOwner
): SingleSubscribeProxy<T> {
    return this
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
}

/**
 * Completable has no element type, so autoDisposable needs the explicit Any type argument for
 * inference.
 */
fun Completable.applyDefaultUIHandlers(
    viewLifecycleOwner: LifecycleOwner
): CompletableSubscribeProxy {
    return this
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
}
