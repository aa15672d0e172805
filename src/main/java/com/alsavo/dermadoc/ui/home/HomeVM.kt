/*
 * Counts the stored scans per body part off the main thread and publishes the six totals as one
 * ScansInfo through read-only LiveData. Callers observe scans and call loadScans whenever the
 * totals should be refreshed, and each call replaces the previous value.
 */
package com.alsavo.dermadoc.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsavo.dermadoc.data.localdb.LocalDB
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.data.models.ScansInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeVM(val localDB: LocalDB) : ViewModel() {
    private val _scans = MutableLiveData<ScansInfo>()
    val scans: LiveData<ScansInfo> = _scans

    fun loadScans() {
        // The database read runs on the IO dispatcher, and the coroutine belongs to
        // viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            val scans = localDB.fileScanDao().loadScans()
            var head = 0
            var leftArm = 0
            var rightArm = 0
            var body = 0
            var leftLeg = 0
            var rightLeg = 0
            // Each scan adds one to the counter of its body part, so two HEAD scans and one BODY
            // scan give 2, 0, 0, 1, 0, 0. With no scans every total stays 0.
            scans.forEach {
                when (it.bodyPart) {
                    FileScan.BodyPart.HEAD -> head++
                    FileScan.BodyPart.LEFT_ARM -> leftArm++
                    FileScan.BodyPart.RIGHT_ARM -> rightArm++
                    FileScan.BodyPart.BODY -> body++
                    FileScan.BodyPart.LEFT_LEG -> leftLeg++
                    FileScan.BodyPart.RIGHT_LEG -> rightLeg++
                }
            }
            // LiveData.setValue must be called on the main thread, so the result is assigned only
            // after switching to Main. The arguments are positional and must follow the ScansInfo
            // constructor's parameter order.
            withContext(Dispatchers.Main) {
                _scans.value = ScansInfo(head, leftArm, rightArm, body, leftLeg, rightLeg)
            }
        }
    }
}
