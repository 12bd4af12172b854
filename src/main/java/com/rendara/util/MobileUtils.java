/*
 * Declares an empty utility class with no fields or methods.
 */
package com.rendara.util;

public class MobileUtils {
}
