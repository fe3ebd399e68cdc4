package kotlinx.coroutines

/** Completion handler node that belongs to [job] and may be stored as that job's state */
abstract class JobNode<J : Job>(@JvmField val job: J) : CompletionHandlerBase(), DisposableHandle, Incomplete {
    override fun toString(): String = "${this::class.java.simpleName}@${Integer.toHexString(System.identityHashCode(this))}[job@${Integer.toHexString(System.identityHashCode(job))}]"
    /**
     * As a single-handler job state it counts as active and incomplete, with no node list.
     */
    override val isActive: Boolean get() = true
    override val list: NodeList? get() = null
    /**
     * Detaches this handler from its job. A lone node is swapped for EMPTY_ACTIVE, a node in a
     * list unlinks itself, and a completed job needs nothing.
     */
    override fun dispose() {
        val jobSupport = job as JobSupport
        while (true) {
            val state = jobSupport.state
            if (state !is JobNode<*>) {
                // the node lives in the job's list, so it unlinks itself
                if (state is Incomplete && state.list != null) remove()
                return
            }
            // A failed CAS means the state changed concurrently, so the loop re-reads it and tries
            // again.
            if (state !== this || JobSupport.ATOMIC_STATE.compareAndSet(jobSupport, state, EMPTY_ACTIVE)) return
        }
    }
}
