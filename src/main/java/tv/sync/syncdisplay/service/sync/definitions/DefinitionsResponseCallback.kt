/*
 * Pairs the fetched definitions, possibly null, with the campaign id they were requested for.
 */
package tv.sync.syncdisplay.service.sync.definitions

class DefinitionsResponseCallback(val campaignId: Int, val definitions: Definitions?)
