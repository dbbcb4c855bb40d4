package jp.co.welvelix.growsnap

import android.app.Fragment
import jp.co.welvelix.growsnap.common.RealmWrapper

/**
 * フラグメントベースクラス
 */
open class BaseFragment : Fragment() {

    /**
     * データ永続化クラス
     */
    protected var db: RealmWrapper? = null

}
