/*
 * An Exception that carries only a message string, with no cause.
 */
package com.taltalia.app.data.license

class LicenseException(message: String) : Exception(message)
