package jp.co.welvelix.growsnap.api.model

/**
 * タグリストモデル
 */
class TagsListModel : ArrayList<TagModel>()
