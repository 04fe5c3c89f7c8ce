/*
 * Marks the JAX-RS application whose resources are served under "/api".
 */
package com.ca.cdd.email_plugin;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("/api")
public class ApplicationConfig extends Application {
}
