/*
 * Converts BodyPart to and from its ordinal for Room storage.
 */
package com.alsavo.dermadoc.data.models

import androidx.room.TypeConverter

class FileScanConverter {
    @TypeConverter
    fun toBodyPart(value: Int): FileScan.BodyPart {
        // An out-of-range integer throws ArrayIndexOutOfBoundsException.
        return FileScan.BodyPart.values()[value]
    }

    @TypeConverter
    fun fromBodyPart(value: FileScan.BodyPart): Int {
        return value.ordinal
    }
}
