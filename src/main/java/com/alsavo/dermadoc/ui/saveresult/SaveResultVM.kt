/*
 * Loads a scan image and saves a scan record for a result screen, doing disk and database work on
 * the IO dispatcher and publishing results to observers through LiveData on the main thread.
 */
package com.alsavo.dermadoc.ui.saveresult

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsavo.dermadoc.data.localdb.LocalDB
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SaveResultVM(val localDB: LocalDB): ViewModel() {

    private val _bitmap = MutableLiveData<Bitmap>()
    val bitmap: LiveData<Bitmap> get() = _bitmap

    private val _saveResult = MutableLiveData<Boolean>()
    val saveResult: LiveData<Boolean> get() = _saveResult

    fun loadBitmap(imagePath: String) {
        viewModelScope.launch(Dispatchers.IO){
            val result = Utils.loadBitmap(imagePath)
            withContext(Dispatchers.Main){
                // Setting value directly is only allowed on the main thread, which is why the
                // result hops back from IO first.
                _bitmap.value = result
            }
        }
    }

    /**
     * A null filePath, a null predict or a null formatted description is stored as an empty
     * string; saveResult only turns true after insertScan returns, so a throwing insert posts
     * nothing.
     */
    fun saveScan(name: String, filePath: String?, bodyPart: FileScan.BodyPart, predict: Predict?) {
        viewModelScope.launch(Dispatchers.IO){
            val predictText = (Utils.predictResultFormatText(predict?.description) ?: "")
            // Seconds since the epoch
            val date = System.currentTimeMillis() / 1000
            localDB.fileScanDao().insertScan(
                FileScan(
                    name,
                    filePath ?: "",
                    bodyPart,
                    date,
                    predictText,
                    predict?.risk_level ?: ""
                )
            )
            withContext(Dispatchers.Main){
                _saveResult.value = true
            }
        }
    }

}
