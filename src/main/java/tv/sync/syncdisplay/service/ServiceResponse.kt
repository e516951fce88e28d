/*
 * Result of a service call: a nullable success flag, the payload and optional error text.
 */
package tv.sync.syncdisplay.service

class ServiceResponse<T> (val success: Boolean?, val data: T?, val error: String? = null)
