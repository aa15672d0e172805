/*
 * Lets Room store a List<Top> column as a single JSON string through Gson, reading it back through
 * a TypeToken that keeps the generic element type.
 */
package com.alsavo.dermadoc.data.models

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PredictConverter {
    private val gson = Gson()

    @TypeConverter
    fun toTopList(value: String): List<Top> =
        gson.fromJson(value, object : TypeToken<List<Top>>() {}.type)

    @TypeConverter
    fun fromTopList(value: List<Top>): String = gson.toJson(value)
}
