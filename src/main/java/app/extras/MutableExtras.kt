package app.extras

/**
 * Mutable implementation of `Extras` that allows adding new entries.
 *
 * Use this class when building or modifying the extras map.
 *
 * @param initialExtras Entries copied into the new instance.
 */
class MutableExtras(initialExtras: BaseExtras = empty) : BaseExtras() {
    /**
     * Runs after BaseExtras initializes, so extras already exists when entries are copied.
     */
    init {
        extras.putAll(initialExtras.extras)
    }
}
