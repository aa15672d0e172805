/*
 * Room access for the predict table: inserts single predictions and lists them all by
 * check_datetime ascending.
 */
package com.alsavo.dermadoc.data.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.alsavo.dermadoc.data.models.Predict

@Dao
interface PredictDAO {
    @Insert
    fun insertPredict(predict: Predict)

    @Query("SELECT * FROM predict ORDER BY check_datetime ASC")
    fun loadPredicts(): List<Predict>
}
