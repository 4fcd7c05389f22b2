/*
 * Reads imhttp.* settings from a Spring environment once, at construction, into an
 * ImHttpConfiguration that getConfiguration then returns unchanged. Each scalar setting comes from
 * one property with a fixed default, while named base URLs are gathered by walking every property
 * source of the environment.
 */
package cn.calberia.imhttp.springboot.starter.core;

import cn.calberia.imhttp.configuration.ImHttpConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;

public class ImHttpConfigurationBuilder {

    private final StandardEnvironment environment;

    private ImHttpConfiguration configuration;

    public ImHttpConfigurationBuilder(Environment environment) {
        // The cast requires a StandardEnvironment or a subclass, because the base-url walk below
        // needs its property sources; any other Environment makes the constructor throw
        // ClassCastException.
        this.environment = (StandardEnvironment) environment;
        initConfiguration();
    }

    private void initConfiguration() {
        configuration = new ImHttpConfiguration();
        configuration.setEnable(environment.getProperty("imhttp.enable", Boolean.class, true));
        configuration.setIgnoreSSLCertVerify(environment.getProperty("imhttp.ignore-ssl-cert-verify", Boolean.class, false));
        configuration.setEnableNetworkProxy(environment.getProperty("imhttp.network-proxy", Boolean.class, false));
        configuration.setNetworkProxyHost(environment.getProperty("imhttp.network-proxy-host", String.class, ""));
        // An absent port or retry count falls back to -1, and an absent host to an empty string.
        configuration.setNetworkProxyPort(environment.getProperty("imhttp.network-proxy-port", Integer.class, -1));
        configuration.setRetryCount(environment.getProperty("imhttp.retry-count", Integer.class, -1));

        configuration.setBaseUrl(environment.getProperty("imhttp.base-url",String.class, ""));
        // Collect every "imhttp.base-urls.<name>" property from map-backed property sources
        Map<String, String> baseUrls = new HashMap<>();
        Iterator<PropertySource<?>> propertySourceIterator = environment.getPropertySources().iterator();
        while (propertySourceIterator.hasNext()){
            PropertySource<?> propertySource = propertySourceIterator.next();
            // Only sources backed by a Map are walked, so base-url keys held in any other kind of
            // source are not collected.
            if (propertySource.getSource() instanceof Map){
                Map<String, Object> properties = (Map<String, Object>)propertySource.getSource();
                Set<String> keys = properties.keySet();
                for (String key: keys){
                    if (key.startsWith("imhttp.base-urls.")){
                        // Removes the prefix, so a key "imhttp.base-urls.orders" becomes the name
                        // "orders".
                        String baseUrlKey = key.replace("imhttp.base-urls.", "");
                        // The value is resolved through the environment instead of read from this
                        // source, so when several sources define the same name the
                        // highest-precedence value is stored and the repeated put just writes it
                        // again.
                        baseUrls.put(baseUrlKey, environment.getProperty(key, String.class, ""));
                    }
                }
            }
        }

        // When no matching keys exist, an empty map is set.
        configuration.setBaseUrls(baseUrls);
        configuration.setClientCertificatePath(environment.getProperty("imhttp.client-certificate-path", String.class, ""));
        configuration.setClientCertificatePassword(environment.getProperty("imhttp.client-certificate-password", String.class, ""));
        configuration.setClientCertificateAlias(environment.getProperty("imhttp.client-certificate-alias", String.class, ""));
    }

    public ImHttpConfiguration getConfiguration() {
        return configuration;
    }
}
