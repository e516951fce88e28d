package com.zalnelia.bluestack.util;

/**
 * the display type of a native ad
 * 
 */
public enum DisplayType
{
	/**
	 * Declaration order sets ordinal(), and DisplayTypeUnknown is ordinal 0.
	 */
	DisplayTypeUnknown,
	DisplayTypeAppInstall,
	DisplayTypeContent
}
