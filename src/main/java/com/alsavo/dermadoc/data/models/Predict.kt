/*
 * Holds one lesion prediction as a Room row keyed by id, filled from JSON by Gson, which maps the
 * key "class" to clas. Serializable lets a whole result pass between components, while topn is
 * left out of the table.
 */
package com.alsavo.dermadoc.data.models

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity
data class Predict(
    val atlas_page_link: String,
    val check_cx: Int,
    val check_cy: Int,
    val check_cz: Int,
    val check_datetime: String,
    val check_id: Int,
    @SerializedName("class")
    val clas: String,
    val class_raw: String,
    val colored_s3_url: String,
    val description: String,
    val desease: String,
    val high_risk_prob: Double,
    val image_url: String,
    val lesion_code: String,
    val masked_s3_url: String,
    val patient_id: String?,
    val prob: Int,
    val risk_level: String,
    val s3_name: String,
    val s3_url: String,
    val short_recommendation: String,
    val uid: String,
    @PrimaryKey val id: Long
):Serializable{
    /**
     * Room neither stores nor restores this list, so a row read back from the database starts with
     * an empty list. Gson fills it by field name.
     */
    @Ignore
    var topn : List<Top> = emptyList()
}
