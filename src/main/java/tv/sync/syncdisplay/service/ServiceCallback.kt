/*
 * Typed callback through which service commands deliver a possibly null ServiceResponse.
 */
package tv.sync.syncdisplay.service

interface ServiceCallback<T> {

    fun onServiceResponse(result: ServiceResponse<T>?)

}
