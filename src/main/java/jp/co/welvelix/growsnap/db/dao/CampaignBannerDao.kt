/*
 * Stores the campaign banner in Realm through the injected instance, and each write runs in its
 * own transaction.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import jp.co.welvelix.growsnap.db.model.CampaignBannerData
import javax.inject.Inject

class CampaignBannerDao @Inject constructor(
    private val realm: Realm
) {

    /**
     * Returns the first non-deleted row as the query result itself, a live Realm object bound to
     * this Realm's thread.
     */
    fun select(): CampaignBannerData? {
        return realm.where(CampaignBannerData::class.java)
                .equalTo("deleteFlg", 0)
                .findFirst()
    }

    fun insertOrUpdate(
        campaignBannerData: CampaignBannerData
    ) {
        realm.executeTransaction { it.copyToRealmOrUpdate(campaignBannerData) }
    }

    fun deleteAll() {
        realm.executeTransaction { it.delete(CampaignBannerData::class.java) }
    }
}
