// Stands in for Realm's Kotlin extensions io.realm.kotlin.where and io.realm.kotlin.oneOf over the in-memory store.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = where(T::class.java)

fun <T : RealmModel> RealmQuery<T>.oneOf(fieldName: String, values: Array<out Any?>): RealmQuery<T> = `in`(fieldName, values)
