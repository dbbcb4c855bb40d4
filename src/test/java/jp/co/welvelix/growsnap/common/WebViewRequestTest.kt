/*
 * Checks that the my-page URL carries the account id and the same md5 hash the API uses, for a
 * fixed user set on the application.
 */
package jp.co.welvelix.growsnap.common

import android.net.Uri
import jp.co.welvelix.growsnap.data.ActiveUserData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The web pages are opened with the account id and hash = md5(accountListId + cognitoUserId), the hash the API sends.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewRequestTest {
    @Test
    fun pageUrlsCarryTheAccountAndItsMd5Hash() {
        val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
        // Fixed values, so the expected hash can be written out.
        app.user = ActiveUserData(accountListId = 12, cognitoUserId = "abc")

        val url = Uri.parse(WebViewRequest(app).myPageURL)

        assertEquals("12", url.getQueryParameter("accountListId"))
        // md5("12abc")
        assertEquals("42c56c61ee49c16375960c809c6a3eb0", url.getQueryParameter("hash"))
        // The URL's hash equals app.hash, so web pages and API calls identify the account the same
        // way.
        assertEquals(app.hash, url.getQueryParameter("hash"))
    }
}
