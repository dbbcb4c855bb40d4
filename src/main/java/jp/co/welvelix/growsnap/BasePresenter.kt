package jp.co.welvelix.growsnap

/**
 * ビューのライフサイクルに従って表示処理を実行するインターフェイス
 */
interface BasePresenter {

    /**
     * ビュー開始時に必ずコールして、必要なリソースの初期化処理を実行。
     */
    fun start()

}
