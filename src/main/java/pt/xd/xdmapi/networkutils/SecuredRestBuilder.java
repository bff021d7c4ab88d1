/*
 * Builds a RestAdapter whose requests carry an OAuth access token obtained on demand. build()
 * supplies an OkClient when none was set and installs a new OAuthInterceptor. On the first
 * intercepted request, that interceptor posts the password grant through the stored Client, reads
 * access_token from the JSON reply and caches it. Every request then gets the token as a Bearer
 * header.
 */
package pt.xd.xdmapi.networkutils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.FormUrlEncodedTypedOutput;

/**
 * RestAdapter builder for the cloud API: before the first call it logs in to the login endpoint
 * with the OAuth password grant and then sends the access token as a Bearer header on every call.
 */
public class SecuredRestBuilder extends RestAdapter.Builder {

    /**
     * These are read by the interceptor at its first request, not copied at build(), so setting
     * them later but before any call still takes effect.
     */
    private String loginEndpoint;
    private String username;
    private String password;
    private String clientId;
    /**
     * Kept here because login() calls the Client directly; going through the adapter would run the
     * interceptor again for the login request itself.
     */
    private Client client;

    public SecuredRestBuilder setLoginEndpoint(String loginEndpoint) {
        this.loginEndpoint = loginEndpoint;
        return this;
    }

    public SecuredRestBuilder setUsername(String username) {
        this.username = username;
        return this;
    }

    public SecuredRestBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public SecuredRestBuilder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    @Override
    public SecuredRestBuilder setClient(Client client) {
        this.client = client;
        super.setClient(client);
        return this;
    }

    @Override
    public RestAdapter build() {
        if (client == null) {
            setClient(new OkClient());
        }
        // This replaces any interceptor set earlier; each build() gets its own interceptor, and so
        // its own login and token.
        setRequestInterceptor(new OAuthInterceptor());
        return super.build();
    }

    private class OAuthInterceptor implements RequestInterceptor {
        private String accessToken;

        @Override
        public void intercept(RequestFacade request) {
            // The lock makes concurrent first requests log in once; after that the token is kept
            // for as long as this adapter lives.
            synchronized (this) {
                if (accessToken == null) {
                    accessToken = login();
                }
            }
            request.addHeader("Authorization", "Bearer " + accessToken);
        }

        private String login() {
            try {
                FormUrlEncodedTypedOutput form = new FormUrlEncodedTypedOutput();
                form.addField("grant_type", "password");
                form.addField("username", username);
                form.addField("password", password);
                form.addField("client_id", clientId);
                List<Header> headers = new ArrayList<>();
                headers.add(new Header("Accept", "application/json"));
                Response response = client.execute(new Request("POST", loginEndpoint, headers, form));
                // Any status outside 200–299 fails the request that triggered the login, and
                // accessToken stays null, so the next request tries again.
                if (response.getStatus() < 200 || response.getStatus() > 299) {
                    throw new SecuredRestException("Login failed with status " + response.getStatus());
                }
                try (Reader reader = new InputStreamReader(response.getBody().in(), "UTF-8")) {
                    JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
                    return body.get("access_token").getAsString();
                }
            } catch (SecuredRestException e) {
                // Rethrown as is so the status message is not wrapped; other failures, including a
                // reply without access_token, become a SecuredRestException below.
                throw e;
            } catch (Exception e) {
                throw new SecuredRestException(e);
            }
        }
    }
}
