package androidx.lifecycle

import account.AuthException
import account.LoginParams
import account.LoginResult
import account.StoredPreferenceKeys
import auth.LoginRepository
import com.brisara.player.player.CachedSchedule
import flowlambdas.FlowStepLambda
import login.LoggedInEvent
import login.LoginFailed
import login.LoginInProgress
import login.LoginSucceeded
import login.LoginViewModel
import scheduling.ScheduleStore
import transform.TransformingFlow
import java.util.concurrent.atomic.AtomicInteger

/**
 * Several suspend lambda bodies merged into one class; [i] selects which body runs.
 */
class g0_2 : e5.i_2, l5.p_2 {
    @JvmField
    val i: Int

    @JvmField
    var l: Any? = null

    @JvmField
    val m: Any?

    @JvmField
    var k: Any? = null

    /**
     * In every body except 5 this is the resume label. It is set before each suspending call so
     * the next `n` call continues after that call. Body 5 never suspends, so there it holds the
     * stored number.
     */
    @JvmField
    var j_2: Int = 0

    constructor(owner: w_2, block: l5.p_2, completion: c5.c_2) : super(2, completion) {
        i = 0
        l = owner
        m = block
    }

    /**
     * Bodies 1, 6 and 8 pass their value through `k` after construction. Bodies 2 and 7 set `k`
     * here instead.
     */
    constructor(first: Any?, second: Any?, completion: c5.c_2?, index: Int) : super(2, completion) {
        i = index
        l = first
        m = second
    }

    constructor(receiver: Any?, first: Any?, second: Any?, completion: c5.c_2, index: Int) : super(2, completion) {
        i = index
        k = receiver
        l = first
        m = second
    }

    /**
     * This constructor always selects body 5. `number` goes into `j_2`, which body 5 does not read
     * as a label.
     */
    constructor(text: String, secondText: String, number: Int, completion: c5.c_2) : super(2, completion) {
        i = 5
        l = text
        m = secondText
        j_2 = number
    }

    /**
     * This selects body 3. Only `m` is set. `l` stays null until the body saves a state into it
     * across a suspension.
     */
    constructor(store: p0.c0_2, completion: c5.c_2) : super(2, completion) {
        i = 3
        m = store
    }

    constructor(store: p0.c0_2, block: l5.p_2, completion: c5.c_2) : super(2, completion) {
        i = 4
        l = store
        m = block
    }

    override fun i(value: Any?, completion: Any?): Any? {
        when (i) {
            5 -> {
                // Body 5 has no suspension point, so whatever `n` returns is ignored and the value
                // held in `unit` is returned.
                val unit = y4.h_2.a
                (j(completion as c5.c_2, value) as g0_2).n(unit)
                return unit
            }
            else -> return (j(completion as c5.c_2, value) as g0_2).n(y4.h_2.a)
        }
    }

    /**
     * Each call copies the captures into a new instance, so one invocation's labels and saved
     * locals never leak into another. Bodies 2 and 7 ignore `value` and keep the receiver already
     * in `k`.
     */
    override fun j(completion: c5.c_2, value: Any?): c5.c_2 {
        when (i) {
            0 -> {
                val lambda = g0_2(l as w_2, m as l5.p_2, completion)
                lambda.k = value
                return lambda
            }
            1 -> {
                val lambda = g0_2(l, m, completion, 1)
                lambda.k = value
                return lambda
            }
            2 -> return g0_2(k, l, m, completion, 2)
            3 -> {
                val lambda = g0_2(m as p0.c0_2, completion)
                lambda.k = value
                return lambda
            }
            4 -> {
                val lambda = g0_2(l as p0.c0_2, m as l5.p_2, completion)
                lambda.k = value
                return lambda
            }
            5 -> {
                val lambda = g0_2(l as String, m as String, j_2, completion)
                lambda.k = value
                return lambda
            }
            6 -> {
                val lambda = g0_2(l, m, completion, 6)
                lambda.k = value
                return lambda
            }
            7 -> return g0_2(k, l, m, completion, 7)
            else -> {
                val lambda = g0_2(l, m, completion, 8)
                lambda.k = value
                return lambda
            }
        }
    }

    override fun n(result: Any?): Any? {
        when (i) {
            0 -> {
                val suspended = d5.a_2.COROUTINE_SUSPENDED
                val label = j_2
                if (label != 0) {
                    if (label != 1) {
                        // Any label other than 0 or 1 means this instance was resumed without
                        // first being started.
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    h1.i_2.O(result)
                } else {
                    h1.i_2.O(result)
                    val scope = k as v5.t_2
                    v5.b0_2.a
                    val mainDispatcher = a6.n_2.a.i
                    val block = f0_2(l as w_2, scope, m as l5.p_2, null)
                    j_2 = 1
                    if (v5.v_2.t(mainDispatcher, block, this) === suspended) {
                        return suspended
                    }
                }
                return y4.h_2.a
            }
            1 -> {
                val schedule = k as CachedSchedule
                val suspended = d5.a_2.COROUTINE_SUSPENDED
                val label = j_2
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    h1.i_2.O(result)
                } else {
                    h1.i_2.O(result)
                    val store = l as ScheduleStore
                    // The schedule is stored before it is applied, so `currentSchedule` already
                    // matches while `applySchedule` runs.
                    store.currentSchedule = schedule
                    store.applySchedule(schedule)
                    val callback = m as l5.p_2?
                    if (callback != null) {
                        // `k` is cleared before the callback suspends, so this instance does not
                        // keep the schedule alive while it waits.
                        k = null
                        j_2 = 1
                        if (callback.i(schedule, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return y4.h_2.a
            }
            2 -> {
                val unit = y4.h_2.a
                val viewModel = k as LoginViewModel
                val state = viewModel.state
                val suspended = d5.a_2.COROUTINE_SUSPENDED
                val label = j_2
                val loginResult: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        h1.i_2.O(result)
                        return unit
                    }
                    h1.i_2.O(result)
                    loginResult = (result as y4.e_2).e
                } else {
                    h1.i_2.O(result)
                    // With no network the attempt fails immediately. Neither `LoginInProgress` nor
                    // the repository is reached.
                    if (!(viewModel.networkCheck.b() as Boolean)) {
                        state.h(null, LoginFailed("No internet connection.", false))
                        return unit
                    }
                    state.h(null, LoginInProgress)
                    val repository: LoginRepository = viewModel.repository
                    val userName = l as String
                    val params = m as LoginParams
                    j_2 = 1
                    loginResult = repository.login(userName, params, this)
                    if (loginResult === suspended) {
                        return suspended
                    }
                }
                val error = y4.e_2.a(loginResult)
                if (error != null) {
                    // The error counts as an authentication failure if it is an `AuthException`
                    // itself or wraps one as its direct cause.
                    val isAuthError = error is AuthException || error.cause is AuthException
                    // A null exception message falls back to the generic credential text.
                    val failure = LoginFailed(error.message ?: "Login failed. Check credential and try again.", isAuthError)
                    state.h(null, failure)
                    return unit
                }
                val response = loginResult as LoginResult
                // The success state is published before `LoggedInEvent` is sent. Observers of
                // `state` can therefore see success even while the event send is still suspended.
                state.h(null, LoginSucceeded)
                val events = viewModel.events
                j_2 = 2
                if (events.k(LoggedInEvent(response.account), this) !== suspended) {
                    return unit
                }
                return suspended
            }
            3 -> {
                val store = m as p0.c0_2
                val unit = y4.h_2.a
                val suspended = d5.a_2.COROUTINE_SUSPENDED
                val label = j_2
                val collector: y5.g_2
                val current: p0.m0_2
                // Labels 0 and 1 share the handling of the initial state. Only label 0 starts the
                // read.
                if (label == 0 || label == 1) {
                    val initial: Any?
                    if (label != 0) {
                        collector = k as y5.g_2
                        h1.i_2.O(result)
                        initial = result
                    } else {
                        h1.i_2.O(result)
                        collector = k as y5.g_2
                        k = collector
                        j_2 = 1
                        initial = v5.v_2.t(store.g.h(), p0.o_2(store, null, 1), this)
                        if (initial === suspended) {
                            return suspended
                        }
                    }
                    current = initial as p0.m0_2
                    // Before suspending, the collector and the state are saved in `k` and `l`,
                    // because label 2 restores them from there.
                    if (current is p0.d_2) {
                        k = collector
                        l = current
                        j_2 = 2
                        if (collector.k(current.b, this) === suspended) {
                            return suspended
                        }
                    } else {
                        if (current is p0.o0_2) {
                            throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        }
                        // A failed state rethrows its stored throwable. A `p0.d0_2` state ends the
                        // flow without emitting.
                        if (current is p0.f0_2) {
                            throw current.b
                        }
                        if (current is p0.d0_2) {
                            return unit
                        }
                    }
                } else if (label == 2) {
                    current = l as p0.d_2
                    collector = k as y5.g_2
                    h1.i_2.O(result)
                } else {
                    if (label != 3) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    h1.i_2.O(result)
                    return unit
                }
                val updates = store.k.f as y5.o0_2
                val stepLambda = FlowStepLambda(2, null, 1)
                val transformed = TransformingFlow(updates, 11, stepLambda)
                val mapper = o_2(current, null, 6)
                // Both saved slots are cleared before the long-running collection, so they no
                // longer hold the collector and state.
                k = null
                l = null
                j_2 = 3
                if (collector is y5.q0) {
                    throw collector.e
                }
                val inner = p0.t_2(collector, 0)
                val ref = m5.n_2()
                val collected = transformed.j(y5.n_2(ref, inner, mapper), this)
                if (collected !== suspended) {
                    return unit
                }
                return suspended
            }
            4 -> {
                val store = l as p0.c0_2
                val suspended = d5.a_2.COROUTINE_SUSPENDED
                val label = j_2
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    h1.i_2.O(result)
                    outcome = result
                } else {
                    h1.i_2.O(result)
                    val scope = k as v5.t_2
                    // The update carries `ack`, and this body waits on `ack` for its result. The
                    // update is offered to the channel first, before any waiting starts.
                    val ack = v5.m_2(true)
                    ack.F(null)
                    val currentState = store.k.y()
                    val update = p0.e0_2(m as l5.p_2, ack, currentState, scope.h())
                    val actor = store.o
                    val offer = (actor.h as x5.c_2).b(update)
                    if (offer is x5.h_2) {
                        val cause = offer.a
                        throw cause ?: g1.v_2("Channel was closed normally")
                    }
                    if (offer is x5.i_2) {
                        throw IllegalStateException("Check failed.")
                    }
                    // The counter goes from 0 to 1 only for the first pending update. Only then is
                    // a consumer coroutine launched. Later updates are offered to the channel and
                    // picked up without a new launch.
                    if (((actor.i as androidx.leanback.widget.l_2).f as AtomicInteger).getAndIncrement() == 0) {
                        v5.v_2.m(actor.f as v5.t_2, null, null, c0_2(actor, null, 9), 3)
                    }
                    j_2 = 1
                    outcome = ack.V(this)
                }
                return outcome
            }
            5 -> {
                val preferences = k as t0.b_2
                h1.i_2.O(result)
                preferences.e(StoredPreferenceKeys.primaryText, l as String)
                preferences.e(StoredPreferenceKeys.secondaryText, m as String)
                preferences.e(StoredPreferenceKeys.number, j_2)
                return y4.h_2.a
            }
            6 -> {
                val shared = m as y5.e0_2
                val suspended = d5.a_2.COROUTINE_SUSPENDED
                val label = j_2
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    h1.i_2.O(result)
                } else {
                    h1.i_2.O(result)
                    // Ordinal 0 collects the upstream into `shared`. Ordinal 1 does nothing.
                    // Ordinal 2 calls `u` on `shared` inside a lock held on `shared`. Any other
                    // ordinal throws.
                    val ordinal = (k as y5.h0_2).ordinal
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw n1.i0_2()
                            }
                            synchronized(shared) {
                                shared.u(shared.o() + shared.o, shared.n, shared.o() + shared.o, shared.o() + shared.o + shared.p)
                            }
                        }
                    } else {
                        val upstream = l as y5.f_2
                        j_2 = 1
                        if (upstream.j(shared, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return y4.h_2.a
            }
            7 -> {
                val unit = y4.h_2.a
                val upstream = l as y5.f_2
                val shared = m as y5.e0_2
                val suspended = d5.a_2.COROUTINE_SUSPENDED
                val label = j_2
                if (label != 0) {
                    if (label == 1) {
                        h1.i_2.O(result)
                        return unit
                    }
                    if (label != 2) {
                        if (label != 3 && label != 4) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        h1.i_2.O(result)
                        return unit
                    }
                    h1.i_2.O(result)
                } else {
                    h1.i_2.O(result)
                    val started = k as y5.l0_2
                    // Each start mode ends in its own label: 1 for collecting at once, 2 for
                    // waiting on the subscription count, and 4 for the command-driven path. Labels
                    // 3 and 4 both finish with no further work.
                    if (started === y5.i0_2.a) {
                        j_2 = 1
                        if (upstream.j(shared, this) === suspended) {
                            return suspended
                        }
                        return unit
                    }
                    if (started !== y5.i0_2.b) {
                        val subscriptionCount = shared.e()
                        val commandLambda = y5.k0_2(started, null)
                        y5.r_2.a
                        val emptyContext = c5.i_2.e
                        val overflow = x5.a_2.SUSPEND
                        val commands = z5.k_2(commandLambda, subscriptionCount, emptyContext, -2, overflow)
                        val stepLambda = FlowStepLambda(2, null, 4)
                        // Commands derived from the subscription count pass through `y5.f0_2.f`
                        // twice before reaching the handler.
                        val distinctCommands = y5.f0_2.f(y5.f0_2.f(TransformingFlow(commands, 10, stepLambda)))
                        // Body 6 handles each command. It receives `upstream` and `shared` as its
                        // captures.
                        val commandHandler = g0_2(upstream, shared, null, 6)
                        j_2 = 4
                        val latestHandler = y5.q_2(commandHandler, null)
                        val collected = y5.f0_2.e(z5.k_2(latestHandler, distinctCommands, emptyContext, -2, overflow), 0).j(z5.p_2.e, this)
                        if (collected === suspended) {
                            return suspended
                        }
                        return unit
                    }
                    val subscriptionCount = shared.e()
                    val firstSubscriber = y5.v_2(2, null)
                    j_2 = 2
                    if (y5.f0_2.i(subscriptionCount, firstSubscriber, this) === suspended) {
                        return suspended
                    }
                }
                // On the wait path, upstream collection starts only after the first-subscriber
                // wait resumes.
                j_2 = 3
                if (upstream.j(shared, this) !== suspended) {
                    return unit
                }
                return suspended
            }
            else -> {
                var outcome: Any = y4.h_2.a
                val suspended = d5.a_2.COROUTINE_SUSPENDED
                val label = j_2
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    h1.i_2.O(result)
                } else {
                    h1.i_2.O(result)
                    val scope = k as v5.t_2
                    val collector = l as y5.g_2
                    val channelFlow = m as z5.e_2
                    val flowContext = channelFlow.e
                    val capacity = channelFlow.f
                    // A capacity of -3 is passed to the channel as -2. Every other capacity is
                    // passed unchanged.
                    val channelCapacity = if (capacity == -3) -2 else capacity
                    val overflow = channelFlow.g
                    val start = v5.u_2.ATOMIC
                    val producerBlock = c0_2(channelFlow, null, 10)
                    val channel = x5.j.a(channelCapacity, 4, overflow)
                    val combinedContext = v5.v_2.g(scope.h(), flowContext, true)
                    val defaultDispatcher = v5.b0_2.a
                    // The default dispatcher is added only when the combined context is not
                    // already that dispatcher and has no element under `c5.d_2.e`. A context that
                    // already carries such an element keeps it.
                    val producerContext = if (combinedContext !== defaultDispatcher && combinedContext.l(c5.d_2.e) == null) {
                        combinedContext.i(defaultDispatcher)
                    } else {
                        combinedContext
                    }
                    val producer = x5.n_2(producerContext, channel)
                    // The producer starts in `ATOMIC` mode. `producerBlock` runs on
                    // `producerContext` and fills `channel`, while the collector below reads from
                    // `producer`.
                    producer.X(start, producer, producerBlock)
                    j_2 = 1
                    val emitted = y5.f0_2.g(collector, producer, true, this)
                    if (emitted === suspended) {
                        // The outcome stays at its initial value unless forwarding to the
                        // collector suspends.
                        outcome = suspended
                    }
                }
                return outcome
            }
        }
    }
}
