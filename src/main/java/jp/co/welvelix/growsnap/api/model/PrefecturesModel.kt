/*
 * Data class holding a list of prefecture strings, with generated equals and copy.
 */
package jp.co.welvelix.growsnap.api.model

data class PrefecturesModel(   // API用データクラス
        var prefectures: List<String>)
