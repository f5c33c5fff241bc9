/*
 * Runs one of nine coroutine bodies, chosen by `bodyId` when the instance is built. The bodies
 * cover repeating a block with a lifecycle owner, applying a cached schedule, logging in, reading
 * and updating a DataStore, writing preferences, sharing a flow, and producing a channel flow.
 * `invoke` calls `create`, which copies the captured `first`, `second` and `receiver` into a fresh
 * instance, and then runs that instance's `invokeSuspend`. `invokeSuspend` branches on `bodyId`
 * and then on `resumeLabel`, acting as a state machine. Before each suspending call it sets
 * `resumeLabel` and returns `COROUTINE_SUSPENDED`, so the next resume enters the branch for that
 * label.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package androidx.lifecycle

import app.device.SessionException
import app.device.Orientation
import app.device.LoginOutcome
import account.StoredPreferenceKeys
import app.device2.ApiClient
import com.brisara.player.player.CachedSchedule
import androidx.datastore.core.Data
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.Final
import androidx.datastore.core.Message
import androidx.datastore.core.ReadException
import androidx.datastore.core.State as StoreState
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.MutablePreferences
import login.LoggedInEvent
import login.LoginFailed
import login.LoginInProgress
import login.LoginSucceeded
import login.LoginViewModel
import ad.schedule.cache.ScheduleManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.ThrowingCollector
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.foldCopies
import kotlinx.coroutines.withContext

/**
 * Several suspend lambda bodies merged into one class; [bodyId] selects which body runs.
 */
class CoroutineBodies : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Set once by the constructor. Ids 0 to 7 select their own branch in `create` and
     * `invokeSuspend`. Any other value falls to the else branch, which is body 8, and `create`
     * rebuilds it with id 8.
     */
    @JvmField
    val bodyId: Int

    /**
     * This is a `var` because body 3 saves its `Data` state here across a suspension and clears it
     * afterwards. The other bodies only read it as a capture.
     */
    @JvmField
    var first: Any? = null

    /**
     * This capture means something different in each body: the block in bodies 0 and 4, the
     * callback in 1, the `Orientation` in 2, the store in 3, text in 5, the shared flow in 6 and
     * 7, and the `ChannelFlow` in 8.
     */
    @JvmField
    val second: Any?

    @JvmField
    var receiver: Any? = null

    /**
     * In every body except 5 this is the resume label. It is set before each suspending call so
     * the next `invokeSuspend` call continues after that call. Body 5 never suspends, so there it holds the
     * stored number.
     */
    @JvmField
    var resumeLabel: Int = 0

    /**
     * This builds body 0. `create` fills `receiver` afterwards with the `CoroutineScope` that the
     * body casts.
     */
    constructor(owner: LifecycleRegistry, block: Function2<Any?, Any?, Any?>, completion: Continuation<*>?) : super(2, completion as Continuation<Any?>?) {
        bodyId = 0
        first = owner
        second = block
    }

    /**
     * Bodies 1, 6 and 8 pass their value through `receiver` after construction. Bodies 2 and 7 set `receiver`
     * here instead.
     */
    constructor(first: Any?, second: Any?, completion: Continuation<*>?, index: Int) : super(2, completion as Continuation<Any?>?) {
        bodyId = index
        this.first = first
        this.second = second
    }

    /**
     * `create` uses this for bodies 2 and 7, so the receiver set at construction carries over into
     * every copy.
     */
    constructor(receiver: Any?, first: Any?, second: Any?, completion: Continuation<*>?, index: Int) : super(2, completion as Continuation<Any?>?) {
        bodyId = index
        this.receiver = receiver
        this.first = first
        this.second = second
    }

    /**
     * This constructor always selects body 5. `number` goes into `resumeLabel`, which body 5 does not read
     * as a label.
     */
    constructor(text: String, secondText: String, number: Int, completion: Continuation<*>?) : super(2, completion as Continuation<Any?>?) {
        bodyId = 5
        first = text
        second = secondText
        resumeLabel = number
    }

    /**
     * This selects body 3. Only `second` is set. `first` stays null until the body saves a state into it
     * across a suspension.
     */
    constructor(store: DataStoreImpl<Any?>, completion: Continuation<*>?) : super(2, completion as Continuation<Any?>?) {
        bodyId = 3
        second = store
    }

    /**
     * This builds body 4. `first` holds the store and `second` holds the update transform; the
     * `CoroutineScope` arrives later through `receiver`.
     */
    constructor(store: DataStoreImpl<Any?>, block: Function2<Any?, Any?, Any?>, completion: Continuation<*>?) : super(2, completion as Continuation<Any?>?) {
        bodyId = 4
        first = store
        second = block
    }

    /**
     * This returns `COROUTINE_SUSPENDED` if the fresh instance suspends, and otherwise the body's
     * final value. The continuation passed in becomes the completion that is resumed when the body
     * finishes.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        when (bodyId) {
            5 -> {
                // Body 5 has no suspension point, so whatever `invokeSuspend` returns is ignored and the value
                // held in `unit` is returned.
                val unit = Unit
                (create(value, completion as Continuation<*>) as CoroutineBodies).invokeSuspend(Result.success(unit))
                return unit
            }
            else -> return (create(value, completion as Continuation<*>) as CoroutineBodies).invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * Each call copies the captures into a new instance, so one invocation's labels and saved
     * locals never leak into another. Bodies 2 and 7 ignore `value` and keep the receiver already
     * in `receiver`.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        when (bodyId) {
            0 -> {
                val lambda = CoroutineBodies(first as LifecycleRegistry, second as Function2<Any?, Any?, Any?>, completion)
                lambda.receiver = value
                return lambda
            }
            1 -> {
                val lambda = CoroutineBodies(first, second, completion, 1)
                lambda.receiver = value
                return lambda
            }
            2 -> return CoroutineBodies(receiver, first, second, completion, 2)
            3 -> {
                val lambda = CoroutineBodies(second as DataStoreImpl<Any?>, completion)
                lambda.receiver = value
                return lambda
            }
            4 -> {
                val lambda = CoroutineBodies(first as DataStoreImpl<Any?>, second as Function2<Any?, Any?, Any?>, completion)
                lambda.receiver = value
                return lambda
            }
            5 -> {
                val lambda = CoroutineBodies(first as String, second as String, resumeLabel, completion)
                lambda.receiver = value
                return lambda
            }
            6 -> {
                val lambda = CoroutineBodies(first, second, completion, 6)
                lambda.receiver = value
                return lambda
            }
            7 -> return CoroutineBodies(receiver, first, second, completion, 7)
            else -> {
                val lambda = CoroutineBodies(first, second, completion, 8)
                lambda.receiver = value
                return lambda
            }
        }
    }

    /**
     * In every branch, `result.getOrThrow()` rethrows the failure of the call that just resumed
     * this coroutine before any further step runs. An unknown label throws
     * `IllegalStateException`.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (bodyId) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scope = receiver as CoroutineScope
                    val mainDispatcher = Dispatchers.Main.immediate
                    // The lifecycle owner, the caller's scope and the user block are handed to
                    // `RepeatOnLifecycleCoroutine`. It runs under `Dispatchers.Main.immediate`,
                    // which does not redispatch when the caller is already on the main thread.
                    val block = RepeatOnLifecycleCoroutine(first as LifecycleRegistry, scope, second as suspend CoroutineScope.() -> Unit)
                    // Setting the label before the call means a resume enters the label 1 branch,
                    // which only checks the result and returns `Unit`.
                    resumeLabel = 1
                    if (suspend { withContext(mainDispatcher, block as suspend CoroutineScope.() -> Any?) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            1 -> {
                val schedule = receiver as CachedSchedule? // null when resumed: receiver is cleared before the callback
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // The schedule is stored on the manager before `applySchedule` runs, and both
                    // steps happen before the callback. A null schedule is stored and applied as
                    // it is.
                    val store = first as ScheduleManager
                    store.currentSchedule = schedule
                    store.applySchedule(schedule)
                    val callback = second as Function2<Any?, Any?, Any?>?
                    if (callback != null) {
                        // `receiver` is cleared before the callback suspends, so this instance does not
                        // keep the schedule alive while it waits.
                        receiver = null
                        resumeLabel = 1
                        if (callback.invoke(schedule, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return Unit
            }
            2 -> {
                val unit = Unit
                val viewModel = receiver as LoginViewModel
                val state = viewModel.state
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                val loginResult: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        result.getOrThrow()
                        return unit
                    }
                    result.getOrThrow()
                    loginResult = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // When the network check fails, the body posts `LoginFailed` with the flag set
                    // to false and returns without calling the repository.
                    if (!viewModel.networkCheck()) {
                        state.value = LoginFailed("No internet connection.", false)
                        return unit
                    }
                    // The state shows `LoginInProgress` while the request is pending, and it stays
                    // that way across the suspension.
                    state.value = LoginInProgress
                    val repository: ApiClient = viewModel.repository
                    val userName = first as String
                    val params = second as Orientation
                    resumeLabel = 1
                    loginResult = suspend { repository.login(userName, params).getOrElse { y4.Failure(it) } }.startCoroutineUninterceptedOrReturn(this)
                    if (loginResult === suspended) {
                        return suspended
                    }
                }
                // A non-null error takes the failure path. Otherwise the value is treated as a
                // `LoginOutcome`.
                val error = y4.Result.exceptionOrNull(loginResult)
                if (error != null) {
                    // The error counts as an authentication failure if it is a `SessionException`
                    // itself or wraps one as its direct cause.
                    val isAuthError = error is SessionException || error.cause is SessionException
                    // A null message falls back to the fixed text. For example, a
                    // `SessionException` with no message yields `LoginFailed` with the fallback
                    // text and the flag set to true.
                    val failure = LoginFailed(error.message ?: "Login failed. Check credential and try again.", isAuthError)
                    state.value = failure
                    return unit
                }
                val response = loginResult as LoginOutcome
                // The state is set to `LoginSucceeded` before the event is emitted, so collectors
                // of `state` see success even while `emit` is suspended.
                state.value = LoginSucceeded
                val events = viewModel.events
                resumeLabel = 2
                // This emits `LoggedInEvent` carrying the session from the response. A resume at
                // label 2 just checks the result and returns `Unit`.
                if (suspend { events.emit(LoggedInEvent(response.session)) }.startCoroutineUninterceptedOrReturn(this) !== suspended) {
                    return unit
                }
                return suspended
            }
            3 -> {
                // Body 3 emits the store's current value once, then follows the in-memory cache
                // and emits every newer `Data` value until a `Final` state arrives.
                val store = second as DataStoreImpl<Any?>
                val unit = Unit
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                val collector: FlowCollector<Any?>
                val current: StoreState<Any?>
                // Labels 0 and 1 share the step that follows the read. Label 0 starts the read,
                // and label 1 takes the state that the read produced.
                if (label == 0 || label == 1) {
                    val initial: Any?
                    if (label != 0) {
                        collector = receiver as FlowCollector<Any?>
                        val result = result.getOrThrow()
                        initial = result
                    } else {
                        result.getOrThrow()
                        collector = receiver as FlowCollector<Any?>
                        receiver = collector
                        resumeLabel = 1
                        // `readState(false)` is called with the flag set to false. A suspended
                        // read resumes at label 1 with the state as its result.
                        initial = suspend { store.readState(false) }.startCoroutineUninterceptedOrReturn(this)
                        if (initial === suspended) {
                            return suspended
                        }
                    }
                    // The state is checked against `Data`, `UnInitialized`, `ReadException` and
                    // `Final`. A state that is none of these skips the first emission and goes
                    // straight to following the cache.
                    current = initial as StoreState<Any?>
                    // Before suspending, the collector and the state are saved in `receiver` and `first`,
                    // because label 2 restores them from there.
                    if (current is Data<Any?>) {
                        receiver = collector
                        first = current
                        resumeLabel = 2
                        if (suspend { collector.emit(current.value) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                    } else {
                        if (current is UnInitialized) {
                            throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        }
                        // A failed state rethrows its stored throwable. A `Final` state ends the
                        // flow without emitting.
                        if (current is ReadException<Any?>) {
                            throw current.readException
                        }
                        if (current is Final<Any?>) {
                            return unit
                        }
                    }
                } else if (label == 2) {
                    // On resume after the first emission, the collector and the emitted `Data`
                    // come back from the fields. Body 3 saved them there because locals do not
                    // survive across a suspension.
                    current = first as Data<Any?>
                    collector = receiver as FlowCollector<Any?>
                    result.getOrThrow()
                } else {
                    if (label != 3) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                    return unit
                }
                // `inMemoryCache.flow` supplies the later updates. `takeWhile` ends the stream at
                // the first `Final` state without passing that state on.
                val updates = store.inMemoryCache.flow
                val stepLambda: suspend (StoreState<Any?>) -> Boolean = { it !is Final<Any?> }
                val transformed = updates.takeWhile(stepLambda)
                // `dropWhile` skips only leading `Data` states whose version is at or below the
                // one already emitted. For example, if version 3 was emitted and the cache yields
                // v3 then v4, v3 is dropped and v4 is emitted. After the first state that is kept,
                // nothing more is dropped.
                val mapper: suspend (StoreState<Any?>) -> Boolean = { it is Data<Any?> && it.version <= current.version }
                // The fields are cleared before the final, long-running suspension, so this
                // instance keeps no reference to the collector or state while collecting.
                receiver = null
                first = null
                resumeLabel = 3
                // A `ThrowingCollector` rethrows its stored exception here, before any collection
                // starts.
                if (collector is ThrowingCollector) {
                    throw collector.e
                }
                // Each state that passes the filters maps to a value. A `ReadException` rethrows
                // its stored throwable, `Data` yields its value, and any other state raises an
                // error with `BUG_MESSAGE`.
                val inner: suspend (StoreState<Any?>) -> Any? = {
                    when (it) {
                        is ReadException<Any?> -> throw it.readException
                        is Data<Any?> -> it.value
                        else -> error(DataStoreImpl.BUG_MESSAGE)
                    }
                }
                val collected = suspend { collector.emitAll(transformed.dropWhile(mapper).map(inner)) }.startCoroutineUninterceptedOrReturn(this)
                if (collected !== suspended) {
                    return unit
                }
                return suspended
            }
            4 -> {
                val store = first as DataStoreImpl<Any?>
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    val result = result.getOrThrow()
                    outcome = result
                } else {
                    result.getOrThrow()
                    val scope = receiver as CoroutineScope
                    // The deferred `ack` is how the write actor hands back the outcome of this
                    // update, and the body waits on it at the end.
                    val ack = CompletableDeferred<Any?>()
                    val currentState = store.inMemoryCache.currentState
                    // The update carries the transform, the `ack`, the cache state seen at send
                    // time, and the caller's coroutine context.
                    val update = Message.Update(second as suspend (Any?) -> Any?, ack, currentState, scope.coroutineContext)
                    val actor = store.writeActor
                    // `trySend` does not suspend. A closed queue rethrows its close cause or
                    // throws `ClosedSendChannelException`, and any other failed send throws
                    // `IllegalStateException`.
                    val offer = actor.messageQueue.trySend(update)
                    if (offer.isClosed) {
                        val cause = offer.exceptionOrNull()
                        throw cause ?: ClosedSendChannelException("Channel was closed normally")
                    }
                    if (offer.isFailure) {
                        throw IllegalStateException("Check failed.")
                    }
                    // `remainingMessages` counts queued messages. Only the send that raises it
                    // from 0 launches a consumer. For example, the count goes 0 to 1 and a
                    // consumer is launched; a second send takes it from 1 to 2 and launches
                    // nothing. The consumer handles both messages, decrementing 2 to 1 to 0, and
                    // then exits.
                    if (actor.remainingMessages.getAndIncrement() == 0) {
                        actor.scope.launch {
                            check(actor.remainingMessages.get() > 0)
                            do {
                                // `ensureActive` stops the loop with a cancellation exception once
                                // the actor's scope has been cancelled, before the next receive.
                                actor.scope.ensureActive()
                                actor.consumeMessage.invoke(actor.messageQueue.receive())
                            } while (actor.remainingMessages.decrementAndGet() != 0)
                        }
                    }
                    // The body waits on `ack` for the actor's outcome.
                    resumeLabel = 1
                    outcome = suspend { ack.await() }.startCoroutineUninterceptedOrReturn(this)
                }
                // This returns `COROUTINE_SUSPENDED` if `await` suspended, or the awaited value
                // directly. On resume, label 1 returns the value carried in `result`.
                return outcome
            }
            5 -> {
                // `receiver` is the mutable preferences passed through `invoke`. The three writes
                // replace whatever values those keys held before.
                val preferences = receiver as MutablePreferences
                result.getOrThrow()
                preferences[StoredPreferenceKeys.primaryText] = first as String
                preferences[StoredPreferenceKeys.secondaryText] = second as String
                preferences[StoredPreferenceKeys.number] = resumeLabel
                return Unit
            }
            6 -> {
                // Body 6 handles one `SharingCommand`. Body 7 creates this handler with the
                // upstream in `first` and the shared flow in `second`.
                val shared = second as MutableSharedFlow<Any?>
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // Ordinal 0 collects the upstream into `shared`. Ordinal 1 does nothing.
                    // Ordinal 2 calls `resetReplayCache` on `shared` inside a lock held on `shared`. Any other
                    // ordinal throws.
                    val ordinal = (receiver as SharingCommand).ordinal
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw NoWhenBranchMatchedException()
                            }
                            synchronized(shared) {
                                shared.resetReplayCache()
                            }
                        }
                    } else {
                        val upstream = first as Flow<Any?>
                        resumeLabel = 1
                        // Collecting with `shared` as the collector emits every upstream value
                        // into the shared flow. A resume at label 1 ends the body.
                        if (suspend { upstream.collect(shared) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                    }
                }
                return Unit
            }
            7 -> {
                val unit = Unit
                val upstream = first as Flow<Any?>
                val shared = second as MutableSharedFlow<Any?>
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                if (label != 0) {
                    if (label == 1) {
                        result.getOrThrow()
                        return unit
                    }
                    if (label != 2) {
                        if (label != 3 && label != 4) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        result.getOrThrow()
                        return unit
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val started = receiver as SharingStarted
                    // With `Eagerly`, the upstream is collected at once, whether or not anyone
                    // subscribes.
                    if (started === SharingStarted.Eagerly) {
                        resumeLabel = 1
                        if (suspend { upstream.collect(shared) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                        return unit
                    }
                    // Strategies other than `Eagerly` and `Lazily` turn the subscription count
                    // into commands through `command`.
                    if (started !== SharingStarted.Lazily) {
                        val subscriptionCount = shared.subscriptionCount
                        val commands = started.command(subscriptionCount)
                        // Commands derived from the subscription count pass through
                        // `distinctUntilChanged` before reaching the handler.
                        val distinctCommands = commands.distinctUntilChanged()
                        // The handler is body 6, created with a null completion so that it is only
                        // used as a function value. `collectLatest` cancels the handler for the
                        // previous command when a new one arrives.
                        val commandHandler = CoroutineBodies(upstream, shared, null, 6)
                        resumeLabel = 4
                        val collected = suspend { distinctCommands.collectLatest(commandHandler as suspend (SharingCommand) -> Unit) }.startCoroutineUninterceptedOrReturn(this)
                        if (collected === suspended) {
                            return suspended
                        }
                        return unit
                    }
                    // With `Lazily`, the body waits until the subscription count first exceeds
                    // zero. After that it collects the upstream at label 3 and does not stop when
                    // subscribers leave.
                    val subscriptionCount = shared.subscriptionCount
                    val firstSubscriber: suspend (Int) -> Boolean = { it > 0 }
                    resumeLabel = 2
                    if (suspend { subscriptionCount.first(firstSubscriber) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                        return suspended
                    }
                }
                resumeLabel = 3
                if (suspend { upstream.collect(shared) }.startCoroutineUninterceptedOrReturn(this) !== suspended) {
                    return unit
                }
                return suspended
            }
            else -> {
                // `outcome` stays `Unit` unless `emitAll` suspends. A resume at label 1 also
                // returns `Unit`.
                var outcome: Any = Unit
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scope = receiver as CoroutineScope
                    val collector = first as FlowCollector<Any?>
                    val channelFlow = second as ChannelFlow<Any?>
                    val flowContext = channelFlow.context
                    val capacity = channelFlow.capacity
                    // An OPTIONAL_CHANNEL capacity is passed to the channel as BUFFERED. Every
                    // other capacity is passed unchanged.
                    val channelCapacity = if (capacity == Channel.OPTIONAL_CHANNEL) Channel.BUFFERED else capacity
                    val overflow = channelFlow.onBufferOverflow
                    // `ATOMIC` start means the producer begins running its block even if it is
                    // cancelled before it is dispatched.
                    val start = CoroutineStart.ATOMIC
                    val producerBlock = channelFlow.collectToFun
                    val channel = Channel<Any?>(channelCapacity, overflow)
                    // `foldCopies` combines the collecting scope's context with the
                    // `ChannelFlow`'s own context, so the producer runs under both.
                    val combinedContext = foldCopies(scope.coroutineContext, flowContext, true)
                    val defaultDispatcher = Dispatchers.Default
                    // The default dispatcher is added only when the combined context is not
                    // already that dispatcher and has no element under `ContinuationInterceptor`. A context that
                    // already carries such an element keeps it.
                    val producerContext = if (combinedContext !== defaultDispatcher && combinedContext[ContinuationInterceptor] == null) {
                        combinedContext + defaultDispatcher
                    } else {
                        combinedContext
                    }
                    // The producer coroutine owns the channel. It runs `collectToFun` to send
                    // values into it, and the collector receives them through `emitAll(producer)`.
                    val producer = ProducerCoroutine(producerContext, channel)
                    producer.start(start, producer, producerBlock)
                    resumeLabel = 1
                    val emitted = suspend { collector.emitAll(producer) }.startCoroutineUninterceptedOrReturn(this)
                    if (emitted === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
        }
    }
}
