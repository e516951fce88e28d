package com.zalnelia.bluestack.renderer

/**
 * By default the script goes into head; a null id or type omits that attribute.
 */
data class InjectionScript(
    val id: String? = null,
    val type: String? = "text/JavaScript",
    val location: ScriptInjectionPosition = ScriptInjectionPosition.HEAD,
    val content: CreativeContent,
)
