/*
 * Declares Created_by as an annotation type with no elements.
 */
package com.pelraro.qs.data;

public @interface Created_by {
}
