/*
 * Holds a validation reply; Gson maps JSON key "class" to clas.
 */
package com.alsavo.dermadoc.data.models

import com.google.gson.annotations.SerializedName

data class ValidResult(
    val isgood: Boolean,
    @SerializedName("class")
    val clas: Int,
    val prob: Float
)
