/*
 * Builds a HomeVM around the shared LocalDB for any class the ViewModelProvider asks for, ignoring
 * the requested class.
 */
package com.alsavo.dermadoc.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alsavo.dermadoc.data.localdb.LocalDB

class HomeVMFactory(
    private val localDB: LocalDB
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return HomeVM(localDB) as T
    }

}
