/*
 * Builds a HistoryVM around the shared LocalDB for any class the ViewModelProvider asks for,
 * ignoring the requested class.
 */
package com.alsavo.dermadoc.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alsavo.dermadoc.data.localdb.LocalDB

class HistoryVMFactory(
    private val localDB: LocalDB
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return HistoryVM(localDB) as T
    }

}
