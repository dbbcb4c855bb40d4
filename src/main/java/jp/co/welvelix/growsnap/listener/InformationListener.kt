/*
 * Callbacks from an information screen: progress during API calls, refreshing, and opening
 * growsnap details, news or notices, orders and reactions.
 */
package jp.co.welvelix.growsnap.listener

interface InformationListener {
    fun onApiProcess(showProgress: Boolean)
    fun updateInformation()
    fun onnClickInformationGrowsnapDetail(accountGrowsnapId: Int)
    fun onClickInformation(isNews: Boolean, notificationListId: Int)
    fun onClickInformationOrder()
    fun onClickReaction(sharedAccountGrowsnapId: Int)
}
