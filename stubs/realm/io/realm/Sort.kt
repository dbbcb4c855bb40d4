// Stands in for Realm Java's io.realm.Sort, the order of a query over objects kept in memory.
package io.realm

enum class Sort { ASCENDING, DESCENDING }
