package jp.co.welvelix.growsnap.api.model

/**
 * テンプレパーツAPIモデル
 */
class TemplatePartsModel : BaseModel()
