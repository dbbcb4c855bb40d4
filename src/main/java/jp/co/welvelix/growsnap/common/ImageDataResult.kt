/*
 * Pairs a file with an integer orientation; both can be reassigned after construction.
 */
package jp.co.welvelix.growsnap.common

import java.io.File

class ImageDataResult(var file: File, var orientation: kotlin.Int)
