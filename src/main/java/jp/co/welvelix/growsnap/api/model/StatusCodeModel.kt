package jp.co.welvelix.growsnap.api.model

/**
 * ステータスコードモデル
 */
class StatusCodeModel : BaseModel()
