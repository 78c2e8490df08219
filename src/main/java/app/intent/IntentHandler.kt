package app.intent

import activityresult.IntentResult
import android.content.Context
import android.content.Intent

/**
 * Abstract class for handling intent operations with typed results.
 */
abstract class IntentHandler {
    /**
     * Creates the intent to launch for the given [intent].
     *
     * @param context The Android context.
     * @param intent The intent to wrap.
     * @return The wrapped intent.
     */
    abstract fun wrapIntent(context: Context, intent: Intent): Intent?

    /**
     * Extracts results from the returned [Intent].
     *
     * @param intent The returned intent to extract results from.
     * @param resultCode The returned resultCode
     * @return The extracted result.
     */
    abstract fun extractResult(intent: Intent?, resultCode: Int): Any?

    /**
     * Returns a result without launching anything; by default there is none.
     */
    open fun handle(context: Context, intent: Intent): IntentResult? = null
}
