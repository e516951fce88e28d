package com.zalnelia.bluestack.renderer

/**
 * AdCreativeData for HTML: optional markup, URLs and MRAID config, plus scripts to inject.
 */
data class HtmlAdCreativeData(
    val adm: String?,
    val contentUrl: String?,
    val baseUrl: String?,
    val mraidConfig: MraidConfig?,
    val injectionScripts: List<InjectionScript>,
) : AdCreativeData()
