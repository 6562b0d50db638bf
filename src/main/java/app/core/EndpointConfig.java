/*
 * Supplies two service URLs, a client identifier and a request-signing key.
 */
package app.core;

public interface EndpointConfig {
    String getPrimaryUrl();

    String getSecondaryUrl();

    String getClientId();

    String getSigningKey();
}
