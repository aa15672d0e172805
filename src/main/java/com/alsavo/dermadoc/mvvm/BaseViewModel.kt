package com.alsavo.dermadoc.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * scope runs work off the main thread and is cancelled with the ViewModel; results go back with
 * withContext(Dispatchers.Main).
 */
abstract class BaseViewModel : ViewModel() {
    val scope = CoroutineScope(viewModelScope.coroutineContext + Dispatchers.IO)
}
