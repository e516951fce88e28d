package tv.sync.syncdisplay.service.sync.settings

/**
 * The settings' debug switches; the SDK reads none of them.
 */
class Debugs
