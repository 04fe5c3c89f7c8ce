package com.ca.cdd.email_plugin.utils;

import com.ca.cdd.email_plugin.exceptions.InvalidInputException;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class to validate input values
 */
public class ValidatorUtils {

    private static final Logger logger = LoggerFactory.getLogger(ValidatorUtils.class);

    /**
     * validate keys present in input endpoint properties
     * @param endpointParameters endpoint properties value
     * @param keys set of keys whose presence is to be checked
     */
    public static void validateMandatoryParameters(Map<String, String> endpointParameters,
            String... keys) {
        // A null or empty map is rejected with one generic message before any key is checked.
        if (MapUtils.isEmpty(endpointParameters)) {
            logger.error("endpoint properties map is empty");
            throw new InvalidInputException("endpoint parameters are missing");
        }
        for(String key: keys){
            String value = endpointParameters.get(key);
            // isEmpty, not isBlank, so a whitespace-only value like "  " passes. The first missing
            // key throws, naming that key.
            if (StringUtils.isEmpty(value)) {
                logger.error("'{}' value is empty", key);
                throw new InvalidInputException(key + " is empty");
            }
        }
    }
}
