/*
 * Reads one user row and the family rows of an account list from the local DAOs. It then resumes a
 * waiting coroutine with both values wrapped in Api.FamilyDataGetResult.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.db.dao.FamilyDao
import jp.co.welvelix.growsnap.db.dao.UserDao
import jp.co.welvelix.growsnap.db.model.FamilyData
import jp.co.welvelix.growsnap.db.model.UserData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FamilyDataLoader: Function0<Unit> {
    private var result: Continuation<Api.FamilyDataGetResult>
    private var userDao: UserDao
    private var userId: String
    private var familyDao: FamilyDao
    private var accountListId: Int

    constructor(
            result: Continuation<Api.FamilyDataGetResult>,
            userDao: UserDao,
            userId: String,
            familyDao: FamilyDao,
            accountListId: Int
    ) {
        this.result = result
        this.userDao = userDao
        this.userId = userId
        this.familyDao = familyDao
        this.accountListId = accountListId
    }

    /**
     * Both selects run synchronously on the invoking thread, user first, and either result may be
     * null and is passed through unchanged. An exception from a select leaves invoke before resume
     * is reached.
     */
    override fun invoke() {
        val user: UserData? = userDao.select(userId)
        val familyList: List<FamilyData>? = familyDao.selectAll(accountListId)
        result.resume(Api.FamilyDataGetResult(user, familyList))
    }
}
