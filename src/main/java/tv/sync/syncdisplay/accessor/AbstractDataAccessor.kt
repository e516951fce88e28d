/*
 * Base for chained accessors: holds the next accessor that calls can be passed on to.
 */
package tv.sync.syncdisplay.accessor

abstract class AbstractDataAccessor : DataAccessor {
    protected var next: DataAccessor? = null

    override fun setNextAccessor(accessor: DataAccessor?) {
        next = accessor
    }

    override fun destroy() {
        next = null
    }
}
