/*
 * Exposes a JSON POST endpoint at "connectivity-tests/connect" that hands the connectivity input
 * to the service and returns its result as is.
 */
package com.ca.cdd.email_plugin.controllers;

import com.ca.cdd.email_plugin.services.ConnectivityService;
import com.ca.cdd.email_plugin.services.impl.ConnectivityServiceImpl;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("connectivity-tests")
public class ConnectivityController {

    /**
     * One static service instance is shared by every request. It holds only a logger, so calls do
     * not share mutable state.
     */
    private static final ConnectivityService connectivityService = new ConnectivityServiceImpl();

    @POST
    @Path("connect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ConnectivityResult connectivityTest(ConnectivityInput connectivityInput) {
        return connectivityService.testConnectivity(connectivityInput);
    }
}
