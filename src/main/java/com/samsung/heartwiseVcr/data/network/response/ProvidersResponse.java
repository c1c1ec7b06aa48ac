/*
 * Gson-mapped reply whose tenants JSON array is read into a list of Provider objects and exposed
 * as the providers list.
 */
package com.samsung.heartwiseVcr.data.network.response;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.Provider;

import java.util.List;

public class ProvidersResponse {
    /**
     * The JSON key is tenants, while the Java side names the list providers.
     */
    @SerializedName("tenants")
    private List<Provider> mProviders;

    public List<Provider> getProviders() {
        return mProviders;
    }

    public void setProviders(List<Provider> providers) {
        this.mProviders = providers;
    }
}
