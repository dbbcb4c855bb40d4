package jp.co.welvelix.growsnap.api.model

/**
 * テーマリストモデル
 */
class ThemeListModel : ArrayList<ThemeModel>()
