package jp.co.welvelix.growsnap

/**
 * Back-press result handler that ignores the Boolean it receives and does nothing.
 */
internal object GrowsnapCreatorActivityOnBackPressedCallback: (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        // 現在、バックキーからの戻るへの機能はなし。
    }

}
