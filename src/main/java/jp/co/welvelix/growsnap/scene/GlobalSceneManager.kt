/*
 * Moves the app between screens by building Intents and passing them to the inherited changeView
 * without the anim flag, so every transition here is unanimated. next() chooses its target from
 * the runtime class of the stored Context. This gives a forward flow from splash through
 * onboarding, sign-up and code entry to child registration and the main screen. Each show method
 * opens one fixed screen from anywhere, and all static pages share one activity, told apart by a
 * page key.
 */
package jp.co.welvelix.growsnap.scene

import android.content.Context
import android.content.Intent

import jp.co.welvelix.growsnap.ChangeMailActivity
import jp.co.welvelix.growsnap.ChangePasswordActivity
import jp.co.welvelix.growsnap.ChildEditActivity
import jp.co.welvelix.growsnap.ChildSettingActivity
import jp.co.welvelix.growsnap.ConfirmTicketActivity
import jp.co.welvelix.growsnap.DeliveryAddressActivity
import jp.co.welvelix.growsnap.FamilyEditActivity
import jp.co.welvelix.growsnap.FamilySettingActivity
import jp.co.welvelix.growsnap.InputAuthNumberActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.MyPageActivity
import jp.co.welvelix.growsnap.NotificationSettingActivity
import jp.co.welvelix.growsnap.OnboardingActivity
import jp.co.welvelix.growsnap.OrderHistoryActivity
import jp.co.welvelix.growsnap.PasswordFogotActivity
import jp.co.welvelix.growsnap.SignUpActivity
import jp.co.welvelix.growsnap.SplashActivity
import jp.co.welvelix.growsnap.StaticActivity
import jp.co.welvelix.growsnap.UserEditActivity

/**
 * アプリ内シーン共通処理マネージャー
 */
open class GlobalSceneManager(context: Context) : BaseScenseManager(context) {
    /**
     * 現在の画面に応じて次の画面へ遷移する
     */
    fun next(pageValue: String = "") {
        // The branch depends on the concrete activity class of ctx, not on any argument.
        when (ctx) {
            is SplashActivity -> {
                val intent = Intent(ctx, OnboardingActivity::class.java)
                // pageValue is forwarded unchanged under "value", e.g. next("x") from
                // SplashActivity opens OnboardingActivity carrying value "x".
                intent.putExtra("value", pageValue)
                changeView(intent)
            }
            is OnboardingActivity -> {
                val intent = Intent(ctx, SignUpActivity::class.java)
                intent.putExtra("value", pageValue)
                changeView(intent)
            }
            is SignUpActivity -> {
                val intent = Intent(ctx, InputAuthNumberActivity::class.java)
                intent.putExtra("value", pageValue)
                changeView(intent)
            }
            is PasswordFogotActivity -> {
                // Sign-up and password-forgot both reach the same code-entry screen, and pageValue
                // is the extra that can tell them apart.
                val intent = Intent(ctx, InputAuthNumberActivity::class.java)
                intent.putExtra("value", pageValue)
                changeView(
                    intent
                )
            }
            is InputAuthNumberActivity -> {
                val intent = Intent(ctx, ChildEditActivity::class.java)
                // The passed pageValue is dropped here and a fixed "firstRegister" is sent
                // instead, so this branch ignores what the caller gives.
                intent.putExtra("value", "firstRegister")
                changeView(
                    intent
                )
            }
            is ChildEditActivity -> {
                val intent = Intent(ctx, MainActivity::class.java)
                intent.putExtra("value", pageValue)
                changeView(
                    intent
                )
            }
            is NotificationSettingActivity -> {
                val intent = Intent(ctx, MainActivity::class.java)
                intent.putExtra("value", pageValue)
                changeView(
                    intent
                )
            }
            else ->
                throw Exception("")


        }
    }

    /**
     * The page name goes under "page", not "value", e.g. showRule sends "rule" to StaticActivity.
     */
    private fun showStaticPage(pageValue: String) {
        val intent = Intent(ctx, StaticActivity::class.java)
        intent.putExtra("page", pageValue)
        changeView(intent)
    }

    fun showMain() {
        // These methods only start the new activity and never finish the calling one.
        changeView(Intent(ctx, MainActivity::class.java))
    }

    fun showMyPage() {
        changeView(Intent(ctx, MyPageActivity::class.java))
    }

    fun showChangeEmail() {
        changeView(Intent(ctx, ChangeMailActivity::class.java))
    }

    fun showChangePassword() {
        changeView(Intent(ctx, ChangePasswordActivity::class.java))
    }

    fun showOrderHistory() {
        changeView(Intent(ctx, OrderHistoryActivity::class.java))
    }

    fun showNotificationSetting() {
        changeView(Intent(ctx, NotificationSettingActivity::class.java))
    }

    fun showDeliveryAddress() {
        changeView(Intent(ctx, DeliveryAddressActivity::class.java))
    }

    fun showChildSetting() {
        changeView(Intent(ctx, ChildSettingActivity::class.java))
    }

    fun showChildAdd(accountChildrenId: Int? = null) {
        val intent = Intent(ctx, ChildEditActivity::class.java)
        // Unlike next(), which sends "firstRegister" to this screen, this path sends only
        // accountChildrenId, which is null unless an id is given.
        intent.putExtra("accountChildrenId", accountChildrenId)
        changeView(intent)
    }

    fun showFamilySetting() {
        changeView(Intent(ctx, FamilySettingActivity::class.java))
    }

    fun showConfirmTicket() {
        changeView(Intent(ctx, ConfirmTicketActivity::class.java))
    }

    fun showGuide() {
        showStaticPage("guide")
    }

    fun showRule() {
        showStaticPage("rule")
    }

    fun showLaw() {
        showStaticPage("law")
    }

    fun showPrivacy() {
        showStaticPage("privacy")
    }

    fun showCampany() {
        showStaticPage("company")
    }

    fun showQuestionAndAnswer() {
        showStaticPage("faq")
    }

    fun showInquiry() {
        showStaticPage("inquiry")
    }

    fun showUserEdit() {
        changeView(Intent(ctx, UserEditActivity::class.java))
    }

    fun showFamilyEdit(isAdd: Boolean=false, familyListId:Int=-1) {
        val intent = Intent(ctx, FamilyEditActivity::class.java)
        // Both extras are always sent, and with the defaults the screen receives isAdd false and
        // familyListId -1.
        intent.putExtra("isAdd", isAdd)
        intent.putExtra("familyListId", familyListId)
        changeView(intent)

    }

}
