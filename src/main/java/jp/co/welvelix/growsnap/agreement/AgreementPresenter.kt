/*
 * Holds the agreement view and app component, and registers itself as the view's presenter when
 * constructed.
 */
package jp.co.welvelix.growsnap.agreement

import jp.co.welvelix.growsnap.di.AppComponent

class AgreementPresenter(
        private val view: AgreementContract.View,
        private val appComponent: AppComponent) : AgreementContract.Presenter {

    override fun start() {
        TODO("not implemented")
    }

    init {
        view.setPresenter(this)
    }
}
