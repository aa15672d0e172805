/*
 * Builds UploadPhotoVM instances with the context, server repository and preference manager held
 * by the factory.
 */
package com.alsavo.dermadoc.ui.uploadphoto

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alsavo.dermadoc.data.PreferenceManager
import com.alsavo.dermadoc.data.remote.ServerRepositoryManager

class UploadPhotoVMFactory(
    private val context: Context,
    private val serverRepository: ServerRepositoryManager,
    private val preferenceManager: PreferenceManager
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored. Asking for any other ViewModel type still returns an
        // UploadPhotoVM, which fails with ClassCastException where the caller uses it.
        @Suppress("UNCHECKED_CAST")
        return UploadPhotoVM(context, serverRepository, preferenceManager) as T
    }

}
