package kotlinx.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Abstract base class for coroutines whose context is the parent context with the coroutine itself added.
 */
public abstract class AbstractCoroutine<in T>(
    /**
     * Context of the parent coroutine.
     */
    @JvmField protected val parentContext: CoroutineContext,
    active: Boolean
) : JobSupport(active), Job, Continuation<T>, CoroutineScope {
    /**
     * Context of this coroutine: the parent context plus this coroutine.
     */
    public final override val context: CoroutineContext = parentContext + this // add the coroutine to the context

    /**
     * Context of this scope.
     */
    public override val coroutineContext: CoroutineContext get() = context

    override val isActive: Boolean get() = super.isActive

    /**
     * Subclasses override this to resume differently from a plain completion.
     */
    protected open fun afterResume(state: Any?): Unit = afterCompletion(state)

    final override fun resumeWith(result: Result<T>) {
        // While children are still running, completion is deferred and afterResume is not called
        // here.
        makeCompletingOnce(result.toState()).let { if (it === COMPLETING_WAITING_CHILDREN) return; afterResume(it) }
    }

    override fun cancellationExceptionMessage(): String = "${this::class.java.simpleName} was cancelled"

    /**
     * Exceptions thrown by completion handlers go to the coroutine exception handling for this
     * context.
     */
    final override fun handleOnCompletionException(exception: Throwable) { handleCoroutineException(context, exception) }

    final override fun onCompletionInternal(state: Any?) {
        // cause and handled flag are read but not used further
        if (state is CompletedExceptionally) {
            state.cause
            state.handled
        }
    }

    override fun nameString(): String {
        context.coroutineName
        return super.nameString()
    }

    final override fun onStartInternal() { onStart() }

    protected open fun onStart() {}

    /**
     * The parent job is taken from parentContext, not from context, which contains this coroutine
     * itself.
     */
    fun initParentJobFromContext() {
        initParentJob(parentContext[Job])
    }

    /**
     * Starts this coroutine with the given code [block] and [start] strategy.
     */
    public fun <R> start(start: CoroutineStart, receiver: R, block: suspend R.() -> T) {
        // The parent must be linked before the block starts, so that cancelling the parent reaches
        // this coroutine.
        initParentJobFromContext()
        start(block, receiver, this)
    }
}
