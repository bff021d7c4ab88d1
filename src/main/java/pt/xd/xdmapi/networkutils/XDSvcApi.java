/*
 * Declares the REST endpoints for credentials and mobile configuration as Retrofit annotations.
 * Retrofit turns each method into a blocking HTTP call that returns the decoded body. Paths are
 * built from the shared constants, so the URL templates and the @Path names stay in step.
 */
package pt.xd.xdmapi.networkutils;

import java.util.Collection;

import pt.xd.xdmapi.entities.myxd.MyXDCredentials;
import pt.xd.xdmapi.entities.myxd.MyXDLogin;
import pt.xd.xdmapi.entities.myxd.MyXDMobileId;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface XDSvcApi {

    static final String TEST_SVC_PATH = "/hello";

    static final String MOBILE_CREDENTIAL_SVC_PATH = "/myxdcredentials";

    static final String MOBILE_CREDENTIALS_MATCH_PATH = MOBILE_CREDENTIAL_SVC_PATH
            + "/match";

    static final String MOBILE_CONFIGURATION_SVC_PATH = "/mobileconfig";

    static final String USERNAME_PARAMETER = "username";

    static final String PASSWORD_PARAMETER = "password";

    static final String TOKEN_PATH = "/oauth/token";

    static final String LICENCE_SVC_PATH = "/licence";
    static final String LICENCE_VAT_NUMBER_SEARCH_PATH = LICENCE_SVC_PATH + "/search/findByVatNumber";

    static final String ID_PARAMETER = "id";

    @GET (TEST_SVC_PATH)
    MyXDCredentials getHello();

    @POST (MOBILE_CREDENTIAL_SVC_PATH)
    Void addCredentials(@Body MyXDCredentials newCredential);

    /**
     * The {credentialid} segment is filled from credentialId, and the body carries the updated
     * credentials.
     */
    @PUT (MOBILE_CREDENTIAL_SVC_PATH + "/{credentialid}/")
    Void updateCredentials(@Path ("credentialid") String credentialId,
                           @Body MyXDCredentials updateCredential);

    /**
     * Posts the login and returns every matching credentials record as a collection.
     */
    @POST (MOBILE_CREDENTIALS_MATCH_PATH)
    Collection<MyXDCredentials> matchCredentials(@Body MyXDLogin login);

    @POST (MOBILE_CONFIGURATION_SVC_PATH)
    Void addConfiguration(@Body MyXDMobileId newConfiguration);

    @GET (MOBILE_CONFIGURATION_SVC_PATH + "/{" + ID_PARAMETER + "}/")
    MyXDMobileId getConfiguration(@Path (ID_PARAMETER) String id);

}
