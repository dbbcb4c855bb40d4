/*
 * Subclassing ArrayList lets Gson read a top-level JSON array of CalendarModel without a
 * TypeToken.
 */
package jp.co.welvelix.growsnap.api.model

class CalendarListModel : ArrayList<CalendarModel>()
