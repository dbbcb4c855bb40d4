/*
 * Pairs the agreement view and presenter types, and neither adds members to its base interface.
 */
package jp.co.welvelix.growsnap.agreement

import jp.co.welvelix.growsnap.BasePresenter
import jp.co.welvelix.growsnap.BaseView

interface AgreementContract {

    interface View : BaseView<Presenter> {

    }

    interface Presenter : BasePresenter {

    }
}
