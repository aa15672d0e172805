/*
 * Holds one error message string as a data class with value equality.
 */
package com.alsavo.dermadoc.data.remote

data class ResponseData(val error: String)
