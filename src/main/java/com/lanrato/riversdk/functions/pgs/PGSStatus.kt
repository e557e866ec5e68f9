/*
 * Holds the status code that PGSAuthHandler reports for any sign-in failure.
 */
package com.lanrato.riversdk.functions.pgs

object PGSStatus {

    const val PGS_SIGNIN_FAILED = 140002
}
