/*
 * Declares an empty final utility class with no members or behavior.
 */
package com.utils;

public final class BackportHelper {

}
