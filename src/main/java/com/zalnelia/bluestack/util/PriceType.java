/*
 * Lists the price kinds: unknown, payable or free.
 */
package com.zalnelia.bluestack.util;

public enum PriceType {
    PriceTypeUnknown,
    PriceTypePayable,
    PriceTypeFree
}
