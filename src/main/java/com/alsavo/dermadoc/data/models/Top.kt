/*
 * One ranked alternative inside Predict.topn. Gson maps "class" to clas, and prob is a Double.
 */
package com.alsavo.dermadoc.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Top(
    @SerializedName("class")
    val clas: String,
    val class_raw: String,
    val description: String,
    val desease: String,
    val prob: Double,
    val risk_level: String
):Serializable
