/*
 * Implements a MutableStateFlow over one volatile field holding the current value, where null is
 * stored as the NULL marker. Writers go through updateState, which swaps the value under the
 * object lock and then marks each collector's slot as pending. Collectors allocate a slot in
 * collect and emit the latest value whenever it differs from the last one they emitted. They then
 * suspend on the slot until it is marked again. The version counter hands notification to the
 * writer already looping, so two loops never run at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.state

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlowSlot
import kotlinx.coroutines.flow.fuseSharedFlow
import kotlinx.coroutines.flow.internal.AbstractSharedFlow
import kotlinx.coroutines.flow.internal.FusibleFlow
import kotlinx.coroutines.flow.internal.NULL

@Suppress("EXPOSED_SUPER_CLASS", "EXPOSED_FUNCTION_RETURN_TYPE")
class MutableUiState(
    initialState: Any,
) : AbstractSharedFlow<StateFlowSlot>(), MutableStateFlow<Any?>, Flow<Any?>, FusibleFlow<Any?> {
    // Read and written only through stateUpdater, which finds this field by its name.
    @Volatile
    private var `_state$volatile`: Any = initialState

    // Odd while an update is notifying the slots.
    var version: Int = 0

    /**
     * Writing never compares values, since updateState gets a null expectedState, and reading
     * turns the NULL marker back into null.
     */
    override var value: Any?
        get() {
            val state = stateUpdater.get(this)
            return if (state === NULL) null else state
        }
        set(value) {
            updateState(null, value ?: NULL)
        }

    override fun createSlot(): StateFlowSlot {
        return StateFlowSlot()
    }

    override fun createSlotArray(size: Int): Array<StateFlowSlot?> {
        return arrayOfNulls<StateFlowSlot>(2)
    }

    /**
     * Null for either argument becomes NULL, so the expected value is always compared. For
     * example, compareAndSet(null, x) succeeds only when the current value is null.
     */
    override fun compareAndSet(expect: Any?, update: Any?): Boolean {
        return updateState(expect ?: NULL, update ?: NULL)
    }

    override fun tryEmit(value: Any?): Boolean {
        this.value = value
        return true
    }

    override val replayCache: List<Any?>
        get() = listOf(value)

    override fun resetReplayCache() {
        throw UnsupportedOperationException("resetReplayCache is not supported")
    }

    /**
     * A null expectedState means an unconditional write. A new state equal to the old one returns
     * true without notifying anyone.
     */
    fun updateState(expectedState: Any?, newState: Any): Boolean {
        var curSequence = 0
        var curSlots: Array<StateFlowSlot?>? = null
        synchronized(this) {
            val oldState = stateUpdater.get(this)
            if (expectedState != null && oldState != expectedState) {
                return false
            }
            if (oldState == newState) {
                return true
            }
            stateUpdater.set(this, newState)
            // Example: version 0 becomes 1 while this caller marks the slots and 2 when it
            // finishes. If another write lands while it is 1, that writer sets 3 and returns, and
            // the looping caller then sees 3 instead of 1, marks the slots again and ends at 4.
            curSequence = version
            if (curSequence and 1 != 0) {
                // Another caller is already notifying the slots; it will pick up this change.
                version = curSequence + 2
                return true
            }
            curSequence++
            version = curSequence
            curSlots = slots
        }
        // Slots are marked outside the lock, so collectors woken by makePending can read the state
        // without waiting on this writer.
        while (true) {
            curSlots?.forEach { slot ->
                slot?.makePending()
            }
            synchronized(this) {
                if (version == curSequence) {
                    version = curSequence + 1
                    return true
                }
                // The state changed again meanwhile, so notify once more.
                curSequence = version
                curSlots = slots
            }
        }
    }

    override suspend fun emit(value: Any?) {
        this.value = value
    }

    override suspend fun collect(collector: FlowCollector<Any?>): Nothing {
        val slot: StateFlowSlot = allocateSlot()
        try {
            val collectorJob = coroutineContext[Job]
            // Because oldState starts as null, the first pass always emits, even when the stored
            // state is the NULL marker.
            var oldState: Any? = null
            while (true) {
                // Here the coroutine could have waited for a while to be dispatched,
                // so we use the most recent state here to ensure the best possible conflation of stale values
                val newState: Any = stateUpdater.get(this)
                collectorJob?.ensureActive()
                // Conflate value emissions using equality
                if (oldState == null || oldState != newState) {
                    collector.emit(if (newState === NULL) null else newState)
                    oldState = newState
                }
                // Note: if awaitPending is cancelled, then it bails out of this loop and calls freeSlot
                if (!slot.takePending()) {
                    slot.awaitPending()
                }
            }
        } finally {
            freeSlot(slot)
        }
    }

    /**
     * A buffer of 0 or 1, or the default buffered size, with DROP_OLDEST conflates just as this
     * flow already does, so no extra channel is added.
     */
    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<Any?> {
        return if ((capacity in 0..1 || capacity == Channel.BUFFERED) && onBufferOverflow == BufferOverflow.DROP_OLDEST) {
            this
        } else {
            fuseSharedFlow(context, capacity, onBufferOverflow)
        }
    }

    companion object {
        /**
         * Finds the field by the name "_state$volatile", so renaming the field without changing
         * this string fails when the class is loaded.
         */
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<MutableUiState, Any> = AtomicReferenceFieldUpdater.newUpdater(
            MutableUiState::class.java, Any::class.java, "_state\$volatile"
        )
    }
}
