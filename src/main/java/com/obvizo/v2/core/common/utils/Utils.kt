/*
 * True only for a string that is non-null and has a non-whitespace character.
 */
package com.obvizo.v2.core.common.utils

object Utils {

    @JvmStatic
    fun isStringValid(string: String?) = !string.isNullOrBlank()
}
