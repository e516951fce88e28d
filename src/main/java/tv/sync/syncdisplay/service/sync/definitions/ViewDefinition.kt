package tv.sync.syncdisplay.service.sync.definitions

/**
 * Position and size of a view, in percent of its container.
 */
class ViewDefinition(var x: Int = 0, var y: Int = 0, var w: Int = 100, var h: Int = 100)
