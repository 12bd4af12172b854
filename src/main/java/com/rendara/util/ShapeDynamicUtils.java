/*
 * Declares a public class with no fields or methods, so only the implicit default constructor
 * exists.
 */
package com.rendara.util;

public class ShapeDynamicUtils {
}
