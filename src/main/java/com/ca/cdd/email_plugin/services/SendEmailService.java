/*
 * Contract for sending an email from external task inputs.
 */
package com.ca.cdd.email_plugin.services;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

public interface SendEmailService {

    ExternalTaskResult sendEmail(ExternalTaskInputs taskInputs);

}
