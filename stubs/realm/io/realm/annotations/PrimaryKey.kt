// Stands in for Realm Java's io.realm.annotations.PrimaryKey, read by reflection by the in-memory store.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
