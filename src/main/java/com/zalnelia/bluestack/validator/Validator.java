/*
 * Contract for checking a value of type T and reporting the outcome as a ValidationResult.
 */
package com.zalnelia.bluestack.validator;

import androidx.annotation.Keep;

@Keep
public interface Validator<T> {
    public ValidationResult validate(T t);
}
