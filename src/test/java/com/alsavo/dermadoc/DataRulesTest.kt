/*
 * Checks storage rules without the screens: how body parts map to stored numbers, how the scan DAO
 * orders and filters rows, that a Predict parsed with Gson survives Room unchanged, the length of
 * each subscription type, and how preferences keep counters, the subscription and the profile.
 * Database work goes through onBackground because Room refuses the main thread.
 */
package com.alsavo.dermadoc

import com.alsavo.dermadoc.data.Subscribe
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.data.models.FileScan.BodyPart
import com.alsavo.dermadoc.data.models.FileScanConverter
import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.data.models.UserProfile
import com.google.gson.Gson
import java.util.concurrent.TimeUnit.DAYS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DataRulesTest : AppTest() {

    @Test
    fun bodyPartsAreStoredAsTheirOrdinals() {
        // Ordinal 2 is LEFT_ARM and RIGHT_LEG is 5, so reordering the enum would change what
        // stored rows mean.
        assertEquals(BodyPart.LEFT_ARM, FileScanConverter().toBodyPart(2))
        assertEquals(5, FileScanConverter().fromBodyPart(BodyPart.RIGHT_LEG))
    }

    @Test
    fun scansComeOldestFirstAndFilteredByPart() {
        // Inserted out of order; the fourth constructor value (300, 100, 200) is what the expected
        // order early, arm, late follows, ascending.
        val scans = onBackground {
            db.fileScanDao().insertScan(FileScan("late", "", BodyPart.BODY, 300, "", ""))
            db.fileScanDao().insertScan(FileScan("early", "", BodyPart.BODY, 100, "", ""))
            db.fileScanDao().insertScan(FileScan("arm", "", BodyPart.RIGHT_ARM, 200, "", ""))
            // The filter takes the ordinal, matching how the converter stores a part.
            db.fileScanDao().loadScans() to db.fileScanDao().loadScansByBodyPart(BodyPart.BODY.ordinal)
        }
        assertEquals(listOf("early", "arm", "late"), scans.first.map { it.name })
        assertEquals(listOf("early", "late"), scans.second.map { it.name })
    }

    @Test
    fun predictsRoundTripThroughTheDatabase() {
        val json = """{"atlas_page_link":"a","check_cx":1,"check_cy":2,"check_cz":3,"check_datetime":"2026-12-01T10:00",
            "check_id":4,"class":"nevus","class_raw":"NV","colored_s3_url":"c","description":"d","desease":"e",
            "high_risk_prob":0.25,"image_url":"i","lesion_code":"l","masked_s3_url":"m","patient_id":null,"prob":80,
            "risk_level":"low","s3_name":"n","s3_url":"s","short_recommendation":"r","uid":"u","id":7}"""
        // Every JSON field is set, including a null patient_id, and the loaded list is compared
        // with assertEquals, that is, through Predict's equals.
        val predict = Gson().fromJson(json, Predict::class.java)
        val loaded = onBackground {
            db.predictDao().insertPredict(predict)
            db.predictDao().loadPredicts()
        }
        assertEquals(listOf(predict), loaded)
    }

    private fun boughtDaysAgo(type: String, days: Long) =
        Subscribe(System.currentTimeMillis() - DAYS.toMillis(days), type, 1)

    @Test
    fun subscriptionsRunAWeekAMonthOrAYear() {
        // Each pair brackets a period: 6 and 8 days for a week, 27 and 32 for a month, 360 and 367
        // for a year, so the exact cutoff inside those gaps is left open.
        assertFalse(boughtDaysAgo(Subscribe.P1W, 6).isExpired())
        assertTrue(boughtDaysAgo(Subscribe.P1W, 8).isExpired())
        assertFalse(boughtDaysAgo(Subscribe.P1M, 27).isExpired())
        assertTrue(boughtDaysAgo(Subscribe.P1M, 32).isExpired())
        assertFalse(boughtDaysAgo(Subscribe.P1Y, 360).isExpired())
        assertTrue(boughtDaysAgo(Subscribe.P1Y, 367).isExpired())
        // An unknown type such as P2W counts as expired even one second after purchase.
        assertTrue(Subscribe(System.currentTimeMillis() - 1000, "P2W", 1).isExpired())
    }

    @Test
    fun preferencesKeepCountersSubscriptionAndProfile() {
        val preferences = preferences
        // With nothing saved yet, the subscription reads back as expired.
        assertTrue(preferences.loadSubscribe().isExpired())
        preferences.increaseAvailableScans()
        preferences.increaseAvailableScans()
        preferences.decreaseAvailableScans()
        // Two increases and one decrease leave 1.
        assertEquals(1, preferences.loadAvailableScans())

        preferences.saveSubscribe(Subscribe(5, Subscribe.P1W, 10))
        preferences.decreaseSubscribeScans()
        // The decrease lowers only the scan count, 10 to 9, keeping the time 5 and the type.
        assertEquals(Subscribe(5, Subscribe.P1W, 9), preferences.loadSubscribe())

        // An unsaved profile reads back with empty strings, and a field never set, here gender,
        // stays empty after saving.
        assertEquals("", preferences.loadUserProfile().name)
        preferences.saveUserProfile(UserProfile().apply { name = "Ivan"; age = "30–44"; hairColor = "Black" })
        with(preferences.loadUserProfile()) {
            assertEquals(listOf("Ivan", "30–44", "Black", ""), listOf(name, age, hairColor, gender))
        }
    }
}
