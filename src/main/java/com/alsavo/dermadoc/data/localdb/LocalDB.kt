/*
 * Room database holding the FileScan and Predict tables at schema version 1, with type converters
 * registered so that values such as the body-part enum can be stored as columns. Room generates
 * the implementation, and callers get each DAO through the abstract accessors.
 */
package com.alsavo.dermadoc.data.localdb

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.data.models.FileScanConverter
import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.data.models.PredictConverter

@Database(
    entities = [FileScan::class, Predict::class],
    version = 1
)
@TypeConverters(FileScanConverter::class, PredictConverter::class)
abstract class LocalDB : RoomDatabase() {
    abstract fun fileScanDao(): FileScanDAO
    abstract fun predictDao(): PredictDAO
}
