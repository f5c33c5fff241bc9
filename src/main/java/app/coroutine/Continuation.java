package app.coroutine;

/**
 * Callback through which a suspended computation is resumed.
 */
public interface Continuation<T> extends kotlin.coroutines.Continuation<T> {
    CoroutineContext getContext();

    /**
     * Delivers the suspension's outcome as result.
     */
    void resumeWith(Object result);
}
