package jp.co.welvelix.growsnap.mypage

import jp.co.welvelix.growsnap.common.GrowsnapApplication

internal class MyPageV2ActivityOnCreateLambda3_1 (
        val parent: MyPageV2ActivityOnCreateLambda3
): Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        // Runs after the Growsnap list refresh whatever its result; skipped when there is no
        // service.
        GrowsnapApplication.instance.growsnapService?.setCalendarList(MyPageV2ActivityOnCreateLambda3_1_1(this))
    }
}
