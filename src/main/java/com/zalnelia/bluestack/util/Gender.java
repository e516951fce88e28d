package com.zalnelia.bluestack.util;

/**
 * User gender
 * 
 */
public enum Gender {
	/**
	 * Can not determine user gender
	 */
	GenderUnknown, 
	/**
	 * User is male
	 */
	GenderMale, 
	/**
	 * User is female
	 */
	GenderFemale 
}
