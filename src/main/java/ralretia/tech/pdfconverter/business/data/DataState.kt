/*
 * Result wrappers that the interactors' flows emit: Loading, then Success or Error, each of which
 * may carry data.
 */
package ralretia.tech.pdfconverter.business.data

sealed class DataState<out T>(val data: T? = null) {

    class Loading<T>(data: T? = null) : DataState<T>(data)

    class Success<T>(data: T? = null) : DataState<T>(data)

    /**
     * The code is wrapped in an Event, so a screen acts on it once even if it observes the same
     * state again.
     */
    class Error<T>(val error: Event<Int>?, data: T? = null) : DataState<T>(data)

    companion object {
        // Error code of a record that is not (or no longer) stored.
        const val ERROR_NOT_FOUND = 1
    }
}

/**
 * Wraps a value that is to be acted on once: the first read of contentIfNotHandled gives it, every
 * later read gives null.
 */
class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
}
