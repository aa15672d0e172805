package com.alsavo.dermadoc.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "files")
data class FileScan(
    val name: String,
    val filePath: String,
    val bodyPart: BodyPart,
    val scanDate: Long,
    val text: String,
    val risk_level: String,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
) : Serializable {
    /**
     * Stored by ordinal, so reordering or inserting constants changes what existing rows mean.
     */
    enum class BodyPart {
        HEAD, BODY, LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG
    }
}
