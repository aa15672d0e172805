/*
 * Counts the saved scans for each body part and publishes the totals as LiveData. loadBodyHistory
 * reads every scan through the local database's file scan DAO on the IO dispatcher. It increments
 * the matching counter on a fresh BodyHistory and then hands the finished object to observers.
 * Each call builds its totals from zero, so calling it again replaces the earlier counts instead
 * of adding to them.
 */
package com.alsavo.dermadoc.ui.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alsavo.dermadoc.data.localdb.LocalDB
import com.alsavo.dermadoc.data.models.BodyHistory
import com.alsavo.dermadoc.data.models.FileScan.BodyPart

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryVM(private val localDB: LocalDB): ViewModel(){

    private val _bodyHistory = MutableLiveData<BodyHistory>()
    val bodyHistory: LiveData<BodyHistory> = _bodyHistory


    fun loadBodyHistory() {
        viewModelScope.launch(Dispatchers.IO) {

            val list = localDB.fileScanDao().loadScans()
            val bodyHistoryData = BodyHistory()

            list.forEach {scan ->
                when(scan.bodyPart){
                    BodyPart.HEAD -> bodyHistoryData.head++
                    BodyPart.BODY -> bodyHistoryData.body++

                    BodyPart.LEFT_ARM -> bodyHistoryData.leftArm++
                    BodyPart.RIGHT_ARM -> bodyHistoryData.rightArm++

                    BodyPart.LEFT_LEG -> bodyHistoryData.leftLeg++
                    BodyPart.RIGHT_LEG -> bodyHistoryData.rightLeg++
                }
            }

            // LiveData.setValue must run on the main thread, so the finished tally is switched
            // back to Main before it is assigned.
            withContext(Dispatchers.Main) {
                _bodyHistory.value = bodyHistoryData
            }
        }
    }

}
