// Stand-in for the CDD plug-in SDK (no registry serves it): only what this plug-in calls.
package com.ca.cdd.plugins.shared.exceptions;

public class PluginMissingInputException extends RuntimeException {
}
