/*
 * A Realm-stored record keyed by id; the open class and default values let Realm create instances.
 */
package jp.co.welvelix.growsnap.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class TestData(
        @PrimaryKey
        var id: Int = 0,
        var name: String = ""
) : RealmObject()
