/*
 * Declares the Retrofit calls for photo printing. One POST creates a storage directory and returns
 * its details. The other adds a print order to the cart and returns a status code.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.MakeS3DirectoryModel
import jp.co.welvelix.growsnap.api.model.PhotoPrintAddCartModel
import jp.co.welvelix.growsnap.api.model.PhotoPrintS3DirModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface PhotoPrint {
    /**
     * The mode path segment defaults to APIMode.mode, so callers that pass only the body still get
     * that prefix.
     */
    @POST("/{mode}/api/app/photo/make_s3_directory")
    fun makeS3Directory(@Body makeS3DirModel: MakeS3DirectoryModel, @Path("mode") mode: String = APIMode.mode): Call<PhotoPrintS3DirModel>

    @POST("/{mode}/api/app/cart/photoprint")
    fun photoPrintAddCart(@Body cartModel: PhotoPrintAddCartModel, @Path("mode") mode: String = APIMode.mode): Call<StatusCodeModel>
}
