/*
 * Records a purchased subscription with its purchase time in epoch milliseconds, its period code
 * and its remaining scans, and judges expiry by adding the period to the purchase time.
 */
package com.alsavo.dermadoc.data

import java.io.Serializable
import java.util.Calendar
import java.util.Date

data class Subscribe(
    var buyDate: Long,
    var type: String, //P1W,P1M,P1Y
    var availableScansCount: Int
) : Serializable {
    companion object {
        const val P1W = "P1W"
        const val P1M = "P1M"
        const val P1Y = "P1Y"
    }

    fun isExpired(): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date(buyDate)
        // Any other type adds nothing, so the subscription counts as expired at any moment after
        // buyDate.
        if (type == P1W) calendar.add(Calendar.DAY_OF_MONTH, 7)
        else if (type == P1M) calendar.add(Calendar.MONTH, 1)
        else if (type == P1Y) calendar.add(Calendar.YEAR, 1)

        val now = System.currentTimeMillis()

        return now > calendar.time.time
    }

    fun isNotExpired() = !isExpired()
}
