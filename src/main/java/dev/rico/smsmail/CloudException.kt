package dev.rico.smsmail

import java.io.IOException

/** HTTP-Fehler des Servers samt Statuscode — Grundlage für die Permanenz-Entscheidung. */
class CloudException(val status: Int, message: String) : IOException(message)
