/*
 * Keeps a 2D affine transform as six floats: a, b, c and d for the linear part, and tx and ty for
 * translation, mapping (x, y) to (a·x + c·y + tx, b·x + d·y + ty). rotate, scale and translate
 * apply their step after the current transform, while concat applies the given matrix before it.
 * map transforms points in place, and applyToNative writes the same values into an android Matrix.
 */
package jp.co.welvelix.growsnap.component

import android.graphics.Matrix
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class SimpleMatrix {
    var a: Float = 1f
    var b: Float = 0f
    var c: Float = 0f
    var d: Float = 1f
    var tx: Float = 0f
    var ty: Float = 0f

    val x: Double
        get() = tx.toDouble()
    val y: Double
        get() = ty.toDouble()
    /**
     * Angle of the first column in degrees, from atan2(b, a); a = 0 and b = 1 give 90.
     */
    val rotation: Double
        get() = Math.atan2(b.toDouble(), a.toDouble()).toFloat() * 180.0 / Math.PI
    val scale: Double
        get() = sqrt((a * a + c * c).toDouble())

    /**
     * Rotates about the origin by an angle in radians. The old values are copied first because
     * each new entry needs entries that are already overwritten.
     */
    fun rotate(rad: Float) {
        val cos = cos(rad.toDouble()).toFloat()
        val sin = sin(rad.toDouble()).toFloat()

        val scaleX_ = a
        val skewY_ = b
        val skewX_ = c
        val scaleY_ = d
        val tx_ = tx
        val ty_ = ty

        a = scaleX_ * cos - skewY_ * sin
        b = scaleX_ * sin + skewY_ * cos
        c = skewX_ * cos - scaleY_ * sin
        d = skewX_ * sin + scaleY_ * cos
        tx = tx_ * cos - ty_ * sin
        ty = tx_ * sin + ty_ * cos
    }

    fun concat(matrix: SimpleMatrix) {
        return concat(matrix.a, matrix.b, matrix.c, matrix.d, matrix.tx, matrix.ty)
    }

    fun concat(scaleX: Float, skewY: Float, skewX: Float, scaleY: Float, translateX: Float, translateY: Float) {

        val oldScaleX = this.a
        val oldSkewY = this.b
        val oldSkewX = this.c
        val oldScaleY = this.d

        // When the given linear part is the identity, a to d would not change, so only the
        // translation is updated.
        if (scaleX != 1f || skewY != 0f || skewX != 0f || scaleY != 1f) {
            this.a = oldScaleX * scaleX + oldSkewX * skewY
            this.b = skewY * oldScaleY + scaleX * oldSkewY
            this.c = oldScaleX * skewX + oldSkewX * scaleY
            this.d = scaleY * oldScaleY + skewX * oldSkewY
        }

        // The given translation is carried through the old linear part: with a = 2 and tx = 5,
        // concat with translateX = 3 gives tx = 11.
        tx += oldScaleX * translateX + oldSkewX * translateY
        ty += oldSkewY * translateX + oldScaleY * translateY
    }

    fun scale(scaleX: Float, scaleY: Float) {
        this.a *= scaleX
        this.c *= scaleX
        this.tx *= scaleX
        this.b *= scaleY
        this.d *= scaleY
        this.ty *= scaleY
    }

    fun translate(translateX: Float, translateY: Float) {
        this.tx += translateX
        this.ty += translateY
    }

    fun identity() {
        this.a = 1f
        this.b = 0f
        this.c = 0f
        this.d = 1f
        this.tx = 0f
        this.ty = 0f
    }

    fun invert() {
        val scaleX_ = a
        val skewY_ = b
        val skewX_ = c
        val scaleY_ = d
        val tx_ = tx
        val ty_ = ty

        // Axis-aligned shortcut: a = 2, d = 4, tx = 6, ty = 8 inverts to a = 0.5, d = 0.25, tx =
        // -3, ty = -2.
        if (b == 0f && c == 0f) {
            this.tx = -(1 / scaleX_) * tx_
            this.ty = -(1 / scaleY_) * ty_
            this.a = 1 / scaleX_
            this.b = 0f
            this.c = 0f
            this.d = 1 / scaleY_
            return
        }

        val determinant = scaleX_ * scaleY_ - skewY_ * skewX_
        // A matrix with a zero determinant has no inverse, so it is reset to the identity instead.
        if (determinant == 0f) {
            this.identity()
            return
        }
        this.a = scaleY_ / determinant
        this.b = -b / determinant
        this.c = -c / determinant
        this.d = scaleX_ / determinant
        this.tx = (skewX_ * ty_ - scaleY_ * tx_) / determinant
        this.ty = -(scaleX_ * ty_ - skewY_ * tx_) / determinant
    }

    fun map(out: FloatArray) {
        // Treats out as x, y pairs and overwrites each pair; an odd last element is left as is.
        for (i in 0 until out.size / 2) {
            val x = out[i*2]
            val y = out[i*2 + 1]
            out[i * 2] = this.a * x + this.c * y + this.tx
            out[i * 2 + 1] = this.b * x + this.d * y + this.ty
        }
    }

    fun applyToNative(matrix: Matrix) {
        val floats = floatArrayOf(a, c, tx, b, d, ty, 0f, 0f, 1f)
        matrix.setValues(floats)
    }
}
