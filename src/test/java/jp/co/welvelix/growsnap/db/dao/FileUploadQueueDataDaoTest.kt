/*
 * Checks how FileUploadQueueDataDao hands out queued uploads for a user: oldest first, skipping
 * entries whose retries have run out, and handing skipped ones out again after clearProcessing.
 * Each test starts on an emptied Realm.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.RealmConfiguration
import jp.co.welvelix.growsnap.db.model.FileUploadQueueData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** The upload queue behind saving and uploading files and resuming them. */
class FileUploadQueueDataDaoTest {
    /**
     * With deleteRealmIfMigrationNeeded, a schema change drops the stored data instead of
     * migrating it.
     */
    private val realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().schemaVersion(0).build())
    private val dao = FileUploadQueueDataDao(realm)

    @Before
    fun clear() = realm.executeTransaction { it.deleteAll() }

    @Test
    fun queueHandsOutTheOldestWaitingPrintPhotoUntilItsRetriesRunOut() {
        dao.insert(FileUploadQueueData("print/", "k1", "a.jpg", "user", FileUploadQueueData.FILE_TYPE_PHOTO_PRINT))
        // The pause gives the two entries distinct creation times for the oldest-first order.
        Thread.sleep(5)
        dao.insert(FileUploadQueueData("print/", "k2", "b.jpg", "user", FileUploadQueueData.FILE_TYPE_PHOTO_PRINT))

        // With nothing processed yet, the oldest waiting entry, a.jpg, comes first.
        val first = dao.selectFirst("user", FileUploadQueueData.PREPROCESS_NONE)!!
        assertEquals("a.jpg", first.filename)

        // After its try count is set to 5, a.jpg is no longer handed out but is counted as a send
        // error.
        dao.updateTryCount(first, 5)
        assertEquals("b.jpg", dao.selectFirst("user", FileUploadQueueData.PREPROCESS_NONE)!!.filename)
        assertEquals(1, dao.sendErrorQueueCount("user"))

        // Deleting b.jpg leaves nothing to hand out.
        dao.delete(dao.selectFirst("user", FileUploadQueueData.PREPROCESS_NONE)!!)
        assertNull(dao.selectFirst("user", FileUploadQueueData.PREPROCESS_NONE))
        // After clearProcessing, a.jpg is handed out again.
        dao.clearProcessing("user")
        assertEquals("a.jpg", dao.selectFirst("user", FileUploadQueueData.PREPROCESS_NONE)!!.filename)
    }
}
