package dev.rico.smsmail

import java.io.IOException

/**
 * An error from the Resend HTTPS API, carrying the HTTP status, surfaced
 * as a [java.io.IOException] subclass.
 */
class ResendException(val status: Int, message: String) : IOException(message)
