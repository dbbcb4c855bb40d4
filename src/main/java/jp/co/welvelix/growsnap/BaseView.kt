/*
 * Lets a view receive the presenter of type T that drives it.
 */
package jp.co.welvelix.growsnap

/**
 * 表示対象のViewの初期化を行う
 */
interface BaseView<T> {

    fun setPresenter(presenter : T)

}
