package app.display

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Builds a [Handler] for a looper, asynchronous where the platform allows it.
 * On first use it also tries to set up a dispatcher on the main looper.
 */
object MainThreadHandler {

    /**
     * Written nowhere in this object; stays null unless set elsewhere.
     */
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Any failure while creating the main-looper dispatcher is swallowed.
        runCatching { createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()
    }

    /**
     * Returns a handler whose messages skip sync barriers where the platform exposes one;
     * otherwise a plain handler.
     */
    fun createMainHandler(looper: Looper): Handler {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val createAsync = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )
            createAsync.invoke(null, looper) as Handler
        } else {
            // Only NoSuchMethodException is caught; any other reflective failure propagates to the
            // caller.
            try {
                // Hidden constructor that takes the "async" flag.
                val asyncConstructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                asyncConstructor.newInstance(looper, null, true)
            } catch (_: NoSuchMethodException) {
                Handler(looper)
            }
        }
    }
}
