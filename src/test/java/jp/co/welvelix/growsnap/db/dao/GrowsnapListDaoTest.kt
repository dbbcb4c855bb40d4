/*
 * Checks GrowsnapListDao's home timeline ordering, its id filtering, the sync that mirrors the
 * server list, and tag search. Each test empties the Realm and syncs hand-built GrowsnapListData
 * through dao.update inside one transaction.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.RealmConfiguration
import jp.co.welvelix.growsnap.api.model.GrowsnapModel
import jp.co.welvelix.growsnap.api.model.GrowsnapTagModel
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** Home timeline, tag search and the growsnap list sync, on the Realm the application opens. */
class GrowsnapListDaoTest {
    /**
     * With deleteRealmIfMigrationNeeded, a schema change drops the stored data instead of
     * migrating it.
     */
    private val realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().schemaVersion(0).build())
    private val dao = GrowsnapListDao(realm)

    @Before
    fun clear() = realm.executeTransaction { it.deleteAll() }

    /**
     * The account comes first and the growsnap id second. The register and update dates are fixed,
     * so only the event date decides order.
     */
    private fun growsnap(id: Int, account: Int, eventDate: String, title: String = "", vararg tagIds: Int) =
            GrowsnapListData(account, GrowsnapModel().apply {
                account_growsnap_id = id
                register_date = "2020-01-01 10:00:00"
                update_date = "2020-01-01 10:00:00"
                event_date = eventDate
                this.title = title
                tag = tagIds.mapTo(ArrayList()) { GrowsnapTagModel().apply { account_tag_id = it } }
            })

    /**
     * The whole list is passed in one transaction, as a server list reply would be.
     */
    private fun sync(vararg list: GrowsnapListData) = realm.executeTransaction { dao.update(list.toList()) }

    @Test
    fun timelineShowsOwnGrowsnapsNewestEventFirst() {
        // Growsnap 3 belongs to account 8 and must not appear for account 7.
        sync(growsnap(1, 7, "2020-05-01"), growsnap(2, 7, "2020-06-01"), growsnap(3, 8, "2020-07-01"), growsnap(4, 7, "2020-05-01"))

        // Newest event date first; 4 and 1 share a date, and 4 comes before 1.
        assertEquals(listOf(2, 4, 1), dao.selectSortByEventDate(7)!!.map { it.accountGrowsnapId })
        // Restricting to ids 1 and 4 keeps the same order.
        assertEquals(listOf(4, 1), dao.selectSortByEventDate(7, intArrayOf(1, 4))!!.map { it.accountGrowsnapId })
    }

    @Test
    fun syncInsertsUpdatesAndDropsToMatchTheServerList() {
        sync(growsnap(1, 7, "2020-05-01", "first"), growsnap(2, 7, "2020-05-02", "second"))
        // The second list leaves out 1, renames 2 and adds 3.
        sync(growsnap(2, 7, "2020-05-02", "renamed"), growsnap(3, 7, "2020-05-03", "third"))

        // Growsnap 1 was dropped because the latest list did not contain it.
        assertEquals(listOf(3, 2), dao.selectSortByEventDate(7)!!.map { it.accountGrowsnapId })
        assertEquals("renamed", dao.select(2)!!.title)
    }

    @Test
    fun tagSearchMatchesTheWholeTagId() {
        // Tag 15 contains the digit 5 but must not match tag 5; growsnap 3 carries 5 among other
        // tags.
        sync(growsnap(1, 7, "2020-05-01", "", 5), growsnap(2, 7, "2020-05-02", "", 15), growsnap(3, 7, "2020-05-03", "", 9, 5))

        // The matches come back newest event first.
        assertEquals(listOf(3, 1), dao.selectDataFromTagId(7, 5)!!.map { it.accountGrowsnapId })
    }
}
