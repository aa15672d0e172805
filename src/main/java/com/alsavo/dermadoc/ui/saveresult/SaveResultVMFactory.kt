/*
 * Builds a SaveResultVM around the shared LocalDB for any class the ViewModelProvider asks for,
 * ignoring the requested class.
 */
package com.alsavo.dermadoc.ui.saveresult

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alsavo.dermadoc.data.localdb.LocalDB

class SaveResultVMFactory(
    private val localDB: LocalDB
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SaveResultVM(localDB) as T
    }

}
