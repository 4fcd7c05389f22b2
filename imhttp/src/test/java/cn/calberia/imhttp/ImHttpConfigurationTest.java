/*
 * Checks that ImHttpConfiguration.clone gives a new object with the same scalar settings, while
 * the baseUrls map is shared rather than copied.
 */
package cn.calberia.imhttp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import cn.calberia.imhttp.configuration.ImHttpConfiguration;

import org.junit.jupiter.api.Test;

class ImHttpConfigurationTest {

    @Test
    void cloneIsShallowCopy() throws Exception {
        ImHttpConfiguration configuration = new ImHttpConfiguration();
        configuration.setRetryCount(3);
        configuration.setBaseUrl("http://127.0.0.1:8080");
        configuration.getBaseUrls().put("UserApi", "http://127.0.0.1:8081");

        ImHttpConfiguration copy = configuration.clone();
        assertNotSame(configuration, copy);
        assertEquals(3, copy.getRetryCount());
        assertEquals("http://127.0.0.1:8080", copy.getBaseUrl());
        // Because the map is shared, a name put into either configuration's baseUrls after cloning
        // shows up in both.
        assertSame(configuration.getBaseUrls(), copy.getBaseUrls());
    }
}
