/*
 * Failure details: an HTTP status or negative network code, plus a repeat flag.
 */
package com.alsavo.dermadoc.data.remote

class ErrorData(
    val errorCode: Int,
    val canReqRepeat: Boolean
)
