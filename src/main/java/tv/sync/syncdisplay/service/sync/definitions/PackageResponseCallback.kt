/*
 * Pairs raw package bytes, possibly null, with the id of the campaign that requested them.
 */
package tv.sync.syncdisplay.service.sync.definitions

class PackageResponseCallback(val campaignId: Int, val rawData: ByteArray?)
