package jp.co.welvelix.growsnap

import androidx.fragment.app.Fragment

/**
 * support-v4使用の場合に必要意識しなくて良いようにフラグメントのベースクラスを用意する。
 */
open class BaseFragmentV4 : Fragment()
