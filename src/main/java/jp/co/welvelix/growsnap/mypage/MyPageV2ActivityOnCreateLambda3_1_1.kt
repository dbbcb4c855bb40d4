package jp.co.welvelix.growsnap.mypage

internal class MyPageV2ActivityOnCreateLambda3_1_1 (
        private val parent: MyPageV2ActivityOnCreateLambda3_1
): Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        // Reloads the page whether or not the calendar refresh succeeded.
        parent.parent.webView.reload()
    }
}
