/*
 * Subclassing ArrayList fixes the element type as ChildModel, so Gson can read a JSON array
 * directly.
 */
package jp.co.welvelix.growsnap.api.model

class ChildListModel : ArrayList<ChildModel>()
