/*
 * Creative markup is supplied either inline as text or by URL.
 */
package com.zalnelia.bluestack.renderer

sealed class CreativeContent {
    data class Content(val content: String) : CreativeContent()
    data class Url(val url: String) : CreativeContent()
}
