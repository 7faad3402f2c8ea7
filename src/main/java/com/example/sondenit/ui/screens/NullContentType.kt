/*
 * Content-type function that returns null for any item given.
 */
package com.example.sondenit.ui.screens

private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
