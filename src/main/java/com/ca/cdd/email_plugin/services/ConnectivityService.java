/*
 * Contract for testing an email endpoint from its connectivity input.
 */
package com.ca.cdd.email_plugin.services;

import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

public interface ConnectivityService {

    ConnectivityResult testConnectivity(ConnectivityInput connectivityInput);
}
