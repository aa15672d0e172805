/*
 * Builds the app-wide Kodein container from which screens obtain their dependencies. Preferences,
 * the Retrofit server API, a server repository manager and the Room database are singletons,
 * created once on first request. Each screen's view-model factory is a provider: it is rebuilt on
 * every request, and its constructor arguments are resolved from the container by type.
 */
package com.alsavo.dermadoc

import android.app.Application
import androidx.room.Room
import com.alsavo.dermadoc.data.PreferenceManager
import com.alsavo.dermadoc.data.localdb.LocalDB
import com.alsavo.dermadoc.data.remote.ServerRepositoryManager
import com.alsavo.dermadoc.di.RetrofitModule
import com.alsavo.dermadoc.ui.history.HistoryVMFactory
import com.alsavo.dermadoc.ui.historybodypart.HistoryBodyVMFactory
import com.alsavo.dermadoc.ui.home.HomeVMFactory
import com.alsavo.dermadoc.ui.onboarding.PersonalCardVMFactory
import com.alsavo.dermadoc.ui.profile.ProfileVMFactory
import com.alsavo.dermadoc.ui.saveresult.SaveResultVMFactory
import com.alsavo.dermadoc.ui.splash.SplashVMFactory
import com.alsavo.dermadoc.ui.uploadphoto.UploadPhotoVMFactory
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

class App : Application(), DIAware {
    /**
     * DI.lazy defers building the container until di is first read, after the Application has its
     * context.
     */
    override val di by DI.lazy {
        bind() from singleton { applicationContext }
        bind() from singleton { PreferenceManager(applicationContext) }
        bind() from singleton { RetrofitModule().createServerApi() }
        bind() from singleton { ServerRepositoryManager(instance()) }
        bind<LocalDB>() with singleton {
            // When the schema version changes and no migration exists, Room drops and recreates
            // the tables, erasing stored data.
            Room.databaseBuilder(applicationContext, LocalDB::class.java, "database.db")
                .fallbackToDestructiveMigration()
                .build()
        }

        //factories
        bind() from provider { SplashVMFactory(instance()) }
        bind() from provider { HomeVMFactory(instance()) }
        // This factory also receives the application context directly, plus two dependencies
        // resolved from the container.
        bind() from provider { UploadPhotoVMFactory(applicationContext, instance(), instance()) }
        bind() from provider { PersonalCardVMFactory(instance()) }
        bind() from provider { ProfileVMFactory(instance()) }
        bind() from provider { SaveResultVMFactory(instance()) }
        bind() from provider { HistoryVMFactory(instance()) }
        bind() from provider { HistoryBodyVMFactory(instance()) }

    }

}
