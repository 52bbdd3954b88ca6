/*
 * Checks that Configuration.canDo matches each public-mode feature's enabled flag when given its
 * code name in upper case, and returns true for a code with no feature.
 */
package fr.prinorix.PrinorixClasseChrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void canDoReadsThePublicSwitchInAnyCaseAndAllowsUnknownCodes() {
        for (Feature feature : Configuration.public_mode_behaviour) {
            assertEquals(feature.enabled, Configuration.canDo(feature.codename.toUpperCase()));
        }
        assertTrue(Configuration.canDo("no_such_feature"));
    }
}
