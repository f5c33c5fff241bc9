/*
 * Wraps two suspending bodies behind one function type that takes and returns Any?. Kind 0 ignores
 * its argument and returns Unit once the lifecycle is destroyed. Kind 1 passes the argument
 * through the migrations and returns the result. Each constructor fixes the kind and fills only
 * the fields that kind reads, so the !! accesses hold for any object built through them.
 */
package androidx.lifecycle

import androidx.datastore.core.DataMigration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume

/**
 * Coroutine body shared by two callers: kind 0 repeats a block while the
 * lifecycle is started, kind 1 applies data migrations in order.
 */
class RepeatOnLifecycleCoroutine private constructor(
    private val kind: Int,
    private val lifecycle: LifecycleRegistry?,
    private val scope: CoroutineScope?,
    private val block: (suspend CoroutineScope.() -> Unit)?,
    private val migrations: List<DataMigration<Any?>>?,
    private val cleanUps: ArrayList<suspend () -> Unit>?,
) : suspend (Any?) -> Any? {

    constructor(
        lifecycle: LifecycleRegistry,
        scope: CoroutineScope,
        block: suspend CoroutineScope.() -> Unit,
    ) : this(0, lifecycle, scope, block, null, null)

    constructor(
        migrations: List<DataMigration<Any?>>,
        cleanUps: ArrayList<suspend () -> Unit>,
    ) : this(1, null, null, null, migrations, cleanUps)

    private suspend fun repeatWhileStarted() {
        val lifecycle = lifecycle!!
        // Without this check the call would wait forever, because a destroyed lifecycle never
        // sends ON_DESTROY to a new observer.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // A shared holder lets the observer and the finally block see the same current job.
        val launchedJob = Ref.ObjectRef<Job?>()
        var observer: LifecycleObserver? = null
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                val mutex = Mutex()
                val eventObserver = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) {
                        // addObserver replays events up to the current state, so a lifecycle that
                        // is already started launches a job immediately.
                        launchedJob.element = scope!!.launch { mutex.withLock { coroutineScope { block!!() } } }
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        launchedJob.element?.cancel()
                        launchedJob.element = null
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        // Resuming ends the suspension, so the finally block runs.
                        continuation.resume(Unit)
                    }
                }
                observer = eventObserver
                lifecycle.addObserver(eventObserver)
            }
        } finally {
            // Runs on destroy and on caller cancellation alike, stopping any live job and removing
            // the observer.
            launchedJob.element?.cancel()
            observer?.let { lifecycle.removeObserver(it) }
        }
    }

    private suspend fun runMigrations(startingData: Any?): Any? {
        var data = startingData
        for (migration in migrations!!) {
            // Each migration sees the previous output, and a cleanUp is queued only for a
            // migration that applies; e.g. if only the second of three applies, one cleanUp is
            // queued and the second's result is returned.
            if (migration.shouldMigrate(data)) {
                cleanUps!!.add { migration.cleanUp() }
                data = migration.migrate(data)
            }
        }
        return data
    }

    override suspend fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> repeatWhileStarted()
            else -> runMigrations(value)
        }
    }
}
