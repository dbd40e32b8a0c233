/*
 * Declares a public class with no fields, methods or constructors beyond the default.
 */
package com.pelraro.qs.utils;

public class WebViewUtils {
}
