/*
 * Defines three distinct integer ticket-status codes; Java callers reach them through
 * CouponListModelKt.
 */
@file:JvmName("CouponListModelKt")

package jp.co.welvelix.growsnap.api.model

const val TICKET_STATUS_ACTIVATE_OK = 0
const val TICKET_STATUS_HAVE = 1
const val TICKET_STATUS_ACTIVATE_NG = 2
