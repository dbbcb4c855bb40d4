/*
 * Callbacks that the friend-share fragments expect their host Activity to implement, found in
 * onAttach.
 */
package jp.co.welvelix.growsnap.friendshare

interface FriendShareListener {

    fun setNextIsEnabled(isEnabled: Boolean)

    /**
     * 選択を解除します
     */
    fun deselect()

    /**
     * フレンド選択画面に遷移します
     */
    fun startSettingFragment()

    /**
     * フレンド登録画面へ遷移します
     */
    fun startFriendRegister()
}
