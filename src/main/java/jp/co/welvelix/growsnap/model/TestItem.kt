package jp.co.welvelix.growsnap.model

/**
 * TestListAdapterの1行（名前を表示する）
 */
class TestItem(var name: String = "")
