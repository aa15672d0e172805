/*
 * Loads a bitmap from a file path in the base view model's scope and publishes it through
 * loadedBitmap for the result screen.
 */
package com.alsavo.dermadoc.ui.predictresult

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alsavo.dermadoc.mvvm.BaseViewModel
import com.alsavo.dermadoc.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PredictResultVM : BaseViewModel() {

    private val _loadedBitmap = MutableLiveData<Bitmap>()
    val loadedBitmap: LiveData<Bitmap> = _loadedBitmap

    fun loadBitmap(imagePath: String){
        scope.launch {
            val bitmap = Utils.loadBitmap(imagePath)
            // LiveData.value may only be set on the main thread, so the switch is needed whatever
            // dispatcher scope uses.
            withContext(Dispatchers.Main) {
                _loadedBitmap.value = bitmap
            }
        }
    }

}
