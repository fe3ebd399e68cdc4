@file:OptIn(ExperimentalStdlibApi::class)

package kotlinx.coroutines

import kotlinx.coroutines.internal.DispatchedContinuation
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.getPolymorphicElement
import kotlin.coroutines.minusPolymorphicKey

/**
 * Base class for [ContinuationInterceptor] implementations that wrap continuations
 * so that they are resumed through [dispatch].
 */
abstract class CoroutineDispatcher :
    AbstractCoroutineContextElement(ContinuationInterceptor),
    ContinuationInterceptor {

    /**
     * Returns `true` if the execution of the coroutine should be performed with [dispatch] method.
     * Returns `true` by default.
     */
    open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    /**
     * Dispatches execution of a runnable `block` in the given `context`.
     */
    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * By default a yield is dispatched like any other block.
     */
    open fun dispatchYield(context: CoroutineContext, block: Runnable): Unit = dispatch(context, block)

    /**
     * Final, so every intercepted continuation is a DispatchedContinuation, as
     * releaseInterceptedContinuation's cast expects.
     */
    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
            DispatchedContinuation(this, continuation)

    /**
     * Only continuations returned by interceptContinuation are expected here. Anything else fails
     * the cast.
     */
    override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        (continuation as DispatchedContinuation<*>).reusableCancellableContinuation?.detachChild()
    }

    /**
     * Polymorphic lookup: both ContinuationInterceptor and CoroutineDispatcher.Key find this
     * element.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = getPolymorphicElement(key)

    /**
     * Removing by either key removes this dispatcher from the context.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = minusPolymorphicKey(key)

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String = "${this::class.java.simpleName}@${Integer.toHexString(System.identityHashCode(this))}"

    /** Key of [CoroutineDispatcher] elements in a coroutine context */
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
        ContinuationInterceptor,
        { it as? CoroutineDispatcher })
}
