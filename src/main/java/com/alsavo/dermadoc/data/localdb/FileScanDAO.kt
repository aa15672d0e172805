/*
 * Room access for the files table: inserts scans and reads them oldest first, either all of them
 * or filtered by body part.
 */
package com.alsavo.dermadoc.data.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.alsavo.dermadoc.data.models.FileScan

@Dao
interface FileScanDAO {

    @Insert
    fun insertScan(fileScan: FileScan)

    /**
     * bodyPart is the stored ordinal, for example 2 for LEFT_ARM.
     */
    @Query("SELECT * FROM files WHERE bodyPart = :bodyPart  ORDER BY scanDate ASC")
    fun loadScansByBodyPart(bodyPart: Int): List<FileScan>

    @Query("SELECT * FROM files ORDER BY scanDate ASC")
    fun loadScans(): List<FileScan>

}
