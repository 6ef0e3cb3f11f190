/*
 * Runs the Room DAOs on the database that AppTest resets before and after each test. The ISD and
 * STD checks insert rows with explicit ids, then test the order by name, the counts, the lookup by
 * alpha-2 and that a second insert with an existing id replaces the first row. The colour checks
 * test that each insert adds a row while the getAll queries return only the newest one.
 */
package com.raldera.offshore.mobiletracker

import com.raldera.offshore.mobiletracker.database.MobileTrackerDatabase
import com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity
import com.raldera.offshore.mobiletracker.database.entitiy.PrimaryColorEntity
import com.raldera.offshore.mobiletracker.database.entitiy.STDCodesEntity
import com.raldera.offshore.mobiletracker.database.entitiy.TextColorEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The DAO queries that the jobs rest on: order, lookup, replace, the newest colour. */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest : AppTest() {

    /**
     * A getter, so each use asks the singleton again; after freshDatabase clears the static field,
     * the first call builds a new database.
     */
    private val database get() = MobileTrackerDatabase.getMobileTrackerDatabase(RuntimeEnvironment.getApplication())

    @Test
    fun codesAreSortedLookedUpAndReplacedOnTheSameId() {
        val isd = database.isdCodesDAO()
        isd.insertISDCode(ISDCodesEntity(0, "Germany", "49", "DE", "DEU"))
        isd.insertISDCode(ISDCodesEntity(1, "Austria", "43", "AT", "AUT"))
        // India has the same id 0 as Germany and replaces it, so Germany is gone and the count
        // stays at 2.
        isd.insertISDCode(ISDCodesEntity(0, "India", "91", "IN", "IND"))
        // Austria comes first although it was inserted after Germany, so the list is sorted by
        // country name.
        assertEquals(listOf("Austria", "India"), isd.getAllIsdCode().map { it.country })
        assertEquals(2, isd.getTotalIsdCode())
        assertEquals("IND", isd.getISDCodebyAlpha2("IN")!!.alpha3)
        // Looking up the alpha-2 code of the replaced row gives null, not the old row.
        assertNull(isd.getISDCodebyAlpha2("DE"))

        val std = database.stdCodesDAO()
        std.insertSTDCodes(STDCodesEntity(0, "Pune", "020"))
        std.insertSTDCodes(STDCodesEntity(1, "Agra", "0562"))
        // Agra was inserted after Pune yet comes first, so STD codes are sorted by city.
        assertEquals(listOf("Agra", "Pune"), std.getAllSTDCodes().map { it.city })
        assertEquals(2, std.getTotalSTDCode())
    }

    @Test
    fun colourTablesAddARowEachTimeAndGiveTheNewest() {
        val primary = database.primaryColorDao()
        // An empty table gives an empty list, not null.
        assertEquals(emptyList<PrimaryColorEntity>(), primary.getAllPrimaryColor())
        primary.insertPrimaryColor(PrimaryColorEntity(1))
        primary.insertPrimaryColor(PrimaryColorEntity(2))
        assertEquals(2, primary.getTotalPrimaryColor())
        // Both rows are counted, yet the list holds only the value inserted last, 2.
        assertEquals(listOf(2), primary.getAllPrimaryColor().map { it.color_code })

        val text = database.textColorDao()
        text.insertTextColor(TextColorEntity(3))
        text.insertTextColor(TextColorEntity(4))
        assertEquals(2, text.getTotalTextColor())
        assertEquals(listOf(4), text.getAllTextColor().map { it.color_code })
    }
}
