/*
 * Builds the Retrofit OkClient used for HTTP calls, wrapping an OkHttpClient whose TLS setup is
 * replaced in getUnsafeOkHttpClient. getOkClient creates a new OkHttpClient on every call, so the
 * clients it returns share no connection pool or other state. The OkHttpClient gets its socket
 * factory from an SSLContext initialised with a trust manager whose check methods have empty
 * bodies. Its hostname verifier accepts a host only when the name starts with one of two fixed
 * prefixes. Any failure while building the SSL setup reaches the caller as an unchecked
 * RuntimeException.
 */
package pt.xd.xdmapi.networkutils;

import com.squareup.okhttp.OkHttpClient;

import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import retrofit.client.OkClient;

public final class CustomHttpClient {


    /**
     * Private, so the class is used only through its static factory method.
     */
    private CustomHttpClient() {
    }

    public static OkClient getOkClient() {

        final OkHttpClient okHttpClient = getUnsafeOkHttpClient();
        return new OkClient(okHttpClient);
    }

    private static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final java.security.cert.X509Certificate[] chain,
                                                       final String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(final java.security.cert.X509Certificate[] chain,
                                                       final String authType) throws CertificateException {
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is presented, and the given trust
            // manager array takes the place of the platform default.
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setSslSocketFactory(sslSocketFactory);
            okHttpClient.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.startsWith("10.0.2") || hostname.startsWith("192.168.1");
                }
            });
            return okHttpClient;
        } catch (final Exception e) {
            // Wraps the checked NoSuchAlgorithmException or KeyManagementException, so callers
            // need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
