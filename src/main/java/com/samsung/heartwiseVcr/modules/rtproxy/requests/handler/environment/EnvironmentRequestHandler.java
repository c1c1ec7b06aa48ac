/*
 * Serves the environment request type: handle routes by endpoint name to a provider-list read or a
 * patient-provider write. Both branches fetch a JSON file through getAWSDataFromEnvironment, which
 * picks the identity pool, bucket and region for an environment name. The provider-list read
 * stores the parsed providers locally and returns them. The patient-provider write saves the
 * fetched provider configuration and rebuilds the HTTP endpoints from its base URL. Unknown
 * endpoints, unsupported actions and unusable payloads get a badRequest response, and failures
 * after validation get an error response.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.environment;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.heartwiseVcr.data.model.Provider;
import com.samsung.heartwiseVcr.data.network.HttpConstants;
import com.samsung.heartwiseVcr.data.network.HttpDataManager;
import com.samsung.heartwiseVcr.data.network.response.ProviderConfigResponse;
import com.samsung.heartwiseVcr.data.network.response.ProvidersResponse;
import com.samsung.heartwiseVcr.data.resource.ProviderResource;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTRequestBody;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTResponder;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTResponse;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.error.BadActionException;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.error.BadPayloadException;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.error.EndpointDoesNotExistException;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.error.EndpointNotHandledException;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.RequestHandler;
import com.samsung.heartwiseVcr.services.aws.core.AWSManager;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;

import java.util.List;

public class EnvironmentRequestHandler extends RequestHandler {

    public EnvironmentRequestHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(RTRequestBody requestBody, RTResponder requestResponder) {
        // Endpoint names are compared case-insensitively with the Endpoints constants. A null
        // endpoint matches neither and gets the not-found reply.
        if (Endpoints.PROVIDER_LIST.equalsIgnoreCase(requestBody.getEndpoint())) {
            handleProviderListRequest(requestBody, requestResponder);
        } else if (Endpoints.PATIENT_PROVIDER.equalsIgnoreCase(requestBody.getEndpoint())) {
            handlePatientProviderRequest(requestBody, requestResponder);
        } else {
            Logger.error("Endpoint " + requestBody.getEndpoint() + " doesn't exist. Can't handle this request");
            requestResponder.respond(RTResponse.badRequest(new EndpointDoesNotExistException(requestBody.getEndpoint())));
        }

    }

    private void handleProviderListRequest(RTRequestBody requestBody, RTResponder requestResponder) {

        // Only the read action is accepted. A null action also fails here, because the literal is
        // the receiver of equalsIgnoreCase.
        if (!"read".equalsIgnoreCase(requestBody.getAction())) {
            Logger.error("handleProviderListRequest Invalid endpoint " + requestBody.getEndpoint() + " action " + requestBody.getAction());
            requestResponder.respond(RTResponse.badRequest(new BadActionException(requestBody.getEndpoint(), requestBody.getAction())));
            return;
        }

        // A payload that does not parse to an Environment, or that has an empty name, is rejected,
        // and the error message carries the raw payload string.
        Environment environment = requestBody.getPayload(Environment.class);
        if (environment == null || TextUtils.isEmpty(environment.getName())) {
            requestResponder.respond(RTResponse.badRequest(new BadPayloadException(requestBody.getPayload())));
            return;
        }
        String environmentName = environment.getName();

        Logger.info("handleProviderListRequest environmentName=" + environmentName);

        //Call AWS to get tenant data then save all providers to local DB and return them to webpage
        getAWSDataFromEnvironment(environmentName, "tenants_list.json").subscribe(providerListFromAws -> {

            Logger.info("providerList " + providerListFromAws);
            ProvidersResponse providersResponse = JsonUtil.fromJson(providerListFromAws, ProvidersResponse.class);

            List<Provider> providers = providersResponse.getProviders();

            Logger.info("providerList.size " + providersResponse.getProviders().size());

            // The same providers list is inserted into the local store and, on success, sent back
            // unchanged as the response body, so the caller receives exactly what was stored.
            ProviderResource.getInstance().insert(providers).subscribe(insertResponse -> {
                StoreResponse.Result transactionResult = insertResponse.getResult();

                Logger.debug("handleProviderListRequest transactionResult " + transactionResult);

                // CREATE and UPDATE both count as success. ERROR forwards the store's error, and
                // any other result value is reported as unrecognized instead of being treated as
                // success.
                switch (transactionResult) {
                    case CREATE:
                    case UPDATE:
                        Logger.debug("handleProviderListRequest success");
                        requestResponder.respond(RTResponse.success(providers));
                        break;
                    case ERROR:
                        Logger.error("handleProviderListRequest", insertResponse.getError());
                        requestResponder.respond(RTResponse.error(new Throwable("insertResponse error " + insertResponse.getError())));
                        break;
                    default:
                        Logger.error("handleProviderListRequest unrecognized transactionResult: " + transactionResult);
                        requestResponder.respond(RTResponse.error(new Throwable("handleProviderListRequest unrecognized transactionResult " + transactionResult)));
                        break;
                }

            }, error -> {
                // Runs when the insert stream itself fails, as opposed to an ERROR result that
                // arrives as a normal emission.
                Logger.error("insertSource", error);
                requestResponder.respond(RTResponse.error(new Throwable("insertSource error " + error)));
            });

        }, error -> {
            // Runs when fetching the tenant list fails, before anything is written to the local
            // store.
            Logger.error("providerListSource", error);
            requestResponder.respond(RTResponse.error(new Throwable("providerListSource error " + error)));
        });
    }

    /**
     * Only the write action does any work. read is a recognized action but is answered with
     * EndpointNotHandledException, and any other action, including null, gets BadActionException.
     */
    private void handlePatientProviderRequest(RTRequestBody requestBody, RTResponder requestResponder) {
        //The endpoint has a TenantEnvironment which is used to grab the tenant data from AWS
        //call AWS to get tenant_base_config.json
        if ("write".equalsIgnoreCase(requestBody.getAction())) {
            // A missing tenantId or tenantEnvironment answers badRequest, as getAWSDataFromEnvironment
            // needs a non-null environment name.
            SelectedPatientProvider selectedPatientProvider = requestBody.getPayload(SelectedPatientProvider.class);
            // An empty tenantEnvironment passes this check; it matches no case in
            // getAWSDataFromEnvironment and is therefore served from the PROD settings.
            if (selectedPatientProvider == null || TextUtils.isEmpty(selectedPatientProvider.getTenantId())
                    || selectedPatientProvider.getTenantEnvironment() == null) {
                requestResponder.respond(RTResponse.badRequest(new BadPayloadException(requestBody.getPayload())));
                return;
            }

            Logger.info("handlePatientProviderRequest write + tenantEnvironment " + selectedPatientProvider.getTenantEnvironment()
                    + " tenantId " + selectedPatientProvider.getTenantId());

            String tenantEnvironment = selectedPatientProvider.getTenantEnvironment();

            // For a tenantId of t42, the requested file name becomes t42/tenant_base_config.json.
            String aws_path = selectedPatientProvider.getTenantId() + "/tenant_base_config.json";
            getAWSDataFromEnvironment(tenantEnvironment, aws_path).subscribe(tenantDataFromAws -> {

                Logger.info("handlePatientProviderRequest providerList " + tenantDataFromAws);
                ProviderConfigResponse selectedProviderResponse = JsonUtil.fromJson(tenantDataFromAws, ProviderConfigResponse.class);
                // baseUrl is read before the config is saved, but it is used only once saving has
                // succeeded.
                String baseUrl = selectedProviderResponse.getProviderConfig().getBaseUrl();

                Logger.info("handlePatientProviderRequest baseUrl " + baseUrl);

                // A false return and a thrown exception from saving both end the flow with an
                // error response, so endpoints are recreated only after the config file was saved.
                try {
                    if (!HttpDataManager.saveRemoteConfigFile(selectedProviderResponse.getProviderConfig())) {
                        String errorMessage = "error saving " + HttpConstants.getRemoteConfigFilePath() + " file";
                        Logger.error(errorMessage);
                        requestResponder.respond(RTResponse.error(new Throwable(errorMessage)));
                        return;
                    }

                } catch (Throwable t) {
                    String errorMessage = "error saving " + HttpConstants.getRemoteConfigFilePath() + " file exception " + t;
                    Logger.error(errorMessage);
                    requestResponder.respond(RTResponse.error(new Throwable(errorMessage)));
                    return;
                }

                //now that we have the baseUrl, we can create the endpoints from it
                HttpDataManager.getInstance().createEndpoints(baseUrl);
                // Success carries no body; it only tells the caller that the config was saved and
                // the endpoints were recreated.
                requestResponder.respond(RTResponse.success(null));

            }, error -> {
                Logger.error("handlePatientProviderRequest", error);
                // new Throwable(error) keeps the original failure as the cause, and its message is
                // the original error's toString.
                requestResponder.respond(RTResponse.error(new Throwable(error)));
            });

        } else if ("read".equalsIgnoreCase(requestBody.getAction())) {
            // Answering read with EndpointNotHandledException separates a recognized but
            // unsupported action from an unknown one.
            requestResponder.respond(RTResponse.badRequest(new EndpointNotHandledException(requestBody.getEndpoint(), requestBody.getAction())));
        } else {
            Logger.error("patientProviderRequest Invalid endpoint " + requestBody.getEndpoint() + " action " + requestBody.getAction());
            requestResponder.respond(RTResponse.badRequest(new BadActionException(requestBody.getEndpoint(), requestBody.getAction())));
        }
    }

    /**
     * The region starts at us-east-1, and only the UAT and PROD cases change it to us-west-2. The
     * returned observable is not subscribed here; each caller subscribes with its own success and
     * error callbacks.
     */
    private Observable<String> getAWSDataFromEnvironment(String environmentName, String fileName) {
        String region = "us-east-1";
        String bucketName;
        String identityPoolId;

        // Unlike the endpoint and action checks, this switch is case-sensitive, so a name such as
        // prod lands in default. Switching on a null name throws NullPointerException, which is
        // why both callers reject a null name first.
        switch (environmentName) {
            case "PRE":
                identityPoolId = "YOUR_PRE_IDENTITY_POOL_ID";
                bucketName = "heartwise-tenants-preprod-ue1";
                break;

            case "UAT":
                identityPoolId = "YOUR_UAT_IDENTITY_POOL_ID";
                bucketName = "heartwise-tenants-uat";
                region = "us-west-2";
                break;

            // The default label has no break, so after logging, execution continues into the PROD
            // case, and any unrecognized name, including an empty one, gets PROD's pool, bucket
            // and region.
            default:
                Logger.error("getAWSDataFromEnvironment Unsupported environmentName '" + environmentName + "'");
                // unknown environments fall back to PROD

            case "PROD":
                identityPoolId = "YOUR_PROD_IDENTITY_POOL_ID";
                bucketName = "heartwise-tenants-prod-uw2";
                region = "us-west-2";
                break;

            // LABQA keeps the us-east-1 default region.
            case "LABQA":
                identityPoolId = "YOUR_LABQA_IDENTITY_POOL_ID";
                bucketName = "heartwise-tenants-spre";
                break;
        }

        return AWSManager.getInstance().getAWSData(identityPoolId, region, bucketName, fileName);
    }

    /**
     * Endpoint names matched by handle. The fields are package-private, so only code in this
     * package can read them even though the class is public.
     */
    public static class Endpoints {
        static final String PROVIDER_LIST = "providerList";
        static final String PATIENT_PROVIDER = "patientProvider";
    }
}
