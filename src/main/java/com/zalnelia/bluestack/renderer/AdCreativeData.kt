/*
 * Sealed root for creative payloads; AdCreativeModel holds one as adCreativeData.
 */
package com.zalnelia.bluestack.renderer

sealed class AdCreativeData
