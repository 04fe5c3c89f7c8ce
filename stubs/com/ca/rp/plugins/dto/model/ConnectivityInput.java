// Stand-in for the CDD plug-in SDK (no registry serves it): only what this plug-in calls.
package com.ca.rp.plugins.dto.model;

import java.util.Map;

public class ConnectivityInput {

    private Map<String, String> endPointProperties;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }
}
