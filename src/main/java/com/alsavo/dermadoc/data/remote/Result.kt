/*
 * Request outcome: Success carries data, Error carries ErrorData, and Nothing fits any T.
 */
package com.alsavo.dermadoc.data.remote

sealed class Result<out T> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val errorData: ErrorData) : Result<Nothing>()
}
