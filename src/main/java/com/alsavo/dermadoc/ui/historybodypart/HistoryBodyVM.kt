/*
 * Queries the local database for one body part's scans on the IO dispatcher and publishes them to
 * observers through a read-only LiveData.
 */
package com.alsavo.dermadoc.ui.historybodypart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsavo.dermadoc.data.localdb.LocalDB
import com.alsavo.dermadoc.data.models.FileScan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryBodyVM(private val localDB: LocalDB): ViewModel() {

    private val _scanList = MutableLiveData<List<FileScan>>()
    val scanList: LiveData<List<FileScan>> = _scanList

    fun loadScans(bodyPart: Int){
       viewModelScope.launch(Dispatchers.IO){
           val res = localDB.fileScanDao().loadScansByBodyPart(bodyPart)
           // LiveData.value may only be set on the main thread, so the result is handed back to
           // Main before it is assigned.
           withContext(Dispatchers.Main){
               _scanList.value = res
           }
       }
    }
}
