// Stands in for Realm Java's io.realm.annotations.RealmClass; the in-memory store keeps any class it is given.
package io.realm.annotations

@Target(AnnotationTarget.CLASS)
annotation class RealmClass
