package com.veltanex.sdk;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class VeltaNexTest {

    @Test
    public void takesUserAttributesAndGivesItsVersion() {
        VeltaNex.setUserAttribute("gender", 1);
        VeltaNex.setUserAttribute("age", 30);
        assertTrue(VeltaNex.getSdkVersion().matches("\\d+\\.\\d+\\.\\d+"));
    }
}
