/*
 * Holds a uniform scale and a translation, and converts them to and from an Android Matrix.
 * toMatrix scales first and then translates, so a point p maps to p*scale + (x, y); fromMatrix
 * reads back only the translation and MSCALE_X.
 */
package jp.co.welvelix.growsnap.edit

import android.graphics.Matrix

class Projection {
    /**
     * X方向の平行移動量
     * 初期値は0
     */
    var x = 0f
    /**
     * Y方向の平行移動量
     * 初期値は0
     */
    var y = 0f
    /**
     * スケール
     * 初期値は1
     */
    var scale = 1f

    fun toMatrix(matrix: Matrix): Unit {
        matrix.reset()
        matrix.postScale(this.scale, this.scale)
        matrix.postTranslate(this.x, this.y)
    }

    fun fromMatrix(matrix: Matrix): Unit {
        matrix.getValues(Companion.cache)
        this.x = Companion.cache[Matrix.MTRANS_X]
        this.y = Companion.cache[Matrix.MTRANS_Y]
        this.scale = Companion.cache[Matrix.MSCALE_X]
    }

    private companion object {
        /**
         * This 9-value buffer is shared by all instances and is overwritten by every fromMatrix
         * call.
         */
        var cache = FloatArray(9)
    }
}
