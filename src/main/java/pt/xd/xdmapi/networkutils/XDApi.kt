/*
 * Keeps one cached, authenticated Retrofit client for XDSvcApi. It is built with
 * SecuredRestBuilder from a token endpoint, fixed login credentials, a client id, the test base
 * URL and full request logging. getApiClient builds the client on its first call and then returns
 * the same instance each time. resetApiClient always builds a replacement, so later getApiClient
 * calls return the new client. Both methods pick between two identical configurations. The only
 * difference is that hardware whose name contains "goldfish" also gets CustomHttpClient's OkHttp
 * client.
 */
package pt.xd.xdmapi.networkutils

import android.os.Build
import retrofit.RestAdapter

object XDApi
{
    private const val TEST_URL = "https://api-test.example"
    // Stays null until getApiClient or resetApiClient first assigns it.
    private var client: XDSvcApi? = null

    @Suppress("SpellCheckingInspection")
    private const val CLIENT_ID = "CLIENT_ID_PLACEHOLDER"
    private const val ADMIN = "admin@company.example"
    private const val ADMIN_PASSWORD = "PASSWORD_PLACEHOLDER"

    fun getApiClient(): XDSvcApi
    {
        if (client == null)
        {
            // This branch differs from the else branch only by setClient. When setClient is not
            // called, the builder keeps its default HTTP client.
            if (Build.HARDWARE.contains("goldfish"))
            {
                client = SecuredRestBuilder()
                    .setLoginEndpoint("$TEST_URL/oauth/token")
                    .setUsername(ADMIN)
                    .setPassword(ADMIN_PASSWORD)
                    .setClient(CustomHttpClient.getOkClient())
                    .setClientId(CLIENT_ID)
                    .setEndpoint(TEST_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build()
                    .create(XDSvcApi::class.java)
            }
            else
            {
                client = SecuredRestBuilder()
                    .setLoginEndpoint("$TEST_URL/oauth/token")
                    .setUsername(ADMIN)
                    .setPassword(ADMIN_PASSWORD)
                    .setClientId(CLIENT_ID)
                    .setEndpoint(TEST_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build()
                    .create(XDSvcApi::class.java)
            }

        }

        // Both branches above assign the client, so the non-null assertion holds on this path.
        return client!!
    }

    // Unlike getApiClient, this rebuilds without checking the cache and discards the previous
    // client and whatever login state it held.
    fun resetApiClient()
    {
        if (Build.HARDWARE.contains("goldfish"))
        {
            client = SecuredRestBuilder()
                .setLoginEndpoint("$TEST_URL/oauth/token")
                .setUsername(ADMIN)
                .setPassword(ADMIN_PASSWORD)
                .setClient(CustomHttpClient.getOkClient())
                .setClientId(CLIENT_ID)
                .setEndpoint(TEST_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build()
                .create(XDSvcApi::class.java)
        }
        else
        {
            client = SecuredRestBuilder()
                .setLoginEndpoint("$TEST_URL/oauth/token")
                .setUsername(ADMIN)
                .setPassword(ADMIN_PASSWORD)
                .setClientId(CLIENT_ID)
                .setEndpoint(TEST_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build()
                .create(XDSvcApi::class.java)
        }
    }
}
