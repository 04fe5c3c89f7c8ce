/*
 * Exposes a JSON POST endpoint at "send-email". Only the "execute" action sends mail; any other
 * value returns a failure result without touching the service.
 */
package com.ca.cdd.email_plugin.controllers;

import com.ca.cdd.email_plugin.services.SendEmailService;
import com.ca.cdd.email_plugin.services.impl.SendEmailServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("send-email")
public class SendEmailController {

    private SendEmailService sendEmailService = new SendEmailServiceImpl();


    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult execute(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {

        // The match ignores case, so "EXECUTE" also sends. A missing query parameter gives null
        // here, which takes the failure branch.
        if ("execute".equalsIgnoreCase(action)) {
            return sendEmailService.sendEmail(taskInputs);
        } else {
            // An action of "notify" yields "notify is not supported for this API as action
            // parameter"; a null action prints "null".
            String detailedMessage = String.format("%s is not supported for this API as %s parameter", action, "action");
            return ExternalTaskResult.createResponseForFailure("Unknown Action", detailedMessage,
                    taskInputs.getExecutionContext());
        }
    }
}
