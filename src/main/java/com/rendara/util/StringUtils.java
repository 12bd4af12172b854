/*
 * Defines a public class with no members beyond the implicit no-argument constructor that Java
 * supplies.
 */
package com.rendara.util;

public class StringUtils {
}
