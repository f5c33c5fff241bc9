package app.state

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

/**
 * Emits every upstream value after passing it through [transform].
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T, R> Flow<T>.mapEach(transform: suspend (T) -> R): Flow<R> =
    transform { value ->
        emit(transform(value))
    }
