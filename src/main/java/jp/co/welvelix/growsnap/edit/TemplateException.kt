/*
 * An Exception subclass built from either a message or a wrapped cause.
 */
package jp.co.welvelix.growsnap.edit

class TemplateException : Exception {
    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause)
}
