/*
 * Holds the popup and extended view definitions, each defaulting to a fresh ViewDefinition.
 */
package tv.sync.syncdisplay.service.sync.definitions

class ViewsDefinitions(var popup: ViewDefinition = ViewDefinition(),

                       var extended: ViewDefinition = ViewDefinition())
