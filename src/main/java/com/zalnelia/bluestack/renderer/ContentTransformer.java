/*
 * Single-method hook that maps one input string to a transformed string.
 */
package com.zalnelia.bluestack.renderer;

public interface ContentTransformer {
    String transform(String input);
}
