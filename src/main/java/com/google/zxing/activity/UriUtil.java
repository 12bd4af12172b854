/*
 * Empty class with no fields or methods; only the default constructor exists.
 */
package com.google.zxing.activity;

public class UriUtil {
}
