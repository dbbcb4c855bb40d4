/*
 * Declares shared string keys and the growsnap type codes as top-level constants. @file:JvmName
 * makes Java callers reach them through the class GrowsnapModelKt.
 */
@file:JvmName("GrowsnapModelKt")

package jp.co.welvelix.growsnap.api.model

const val KEY_WEIGHT = "weight"
const val KEY_HEIGHT = "height"
const val KEY_WEIGHT_UNIT = "weight_unit"
const val KEY_ACCOUNT_CHILDREN_ID = "account_tag_id"

/**
 * 種別
 */
const val GROWSNAP_TYPE_NORMAL = 1
const val GROWSNAP_TYPE_NENGA = 2
