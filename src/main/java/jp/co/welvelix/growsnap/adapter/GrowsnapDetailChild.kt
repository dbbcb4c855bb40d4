package jp.co.welvelix.growsnap.adapter

/**
 * 子ひとり用の `data class`
 * 
 */
data class GrowsnapDetailChild(
    var name: String,
    var fileName: String? = null,
    var ageString: String? = null,
    var height: Float? = null,
    var weight: Float? = null,
    var weightUnit: Int? = null,
    var accountChildrenId: Int? = null,
    var type: Int = 1
    )
