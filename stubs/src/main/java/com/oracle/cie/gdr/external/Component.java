/*
 * Stand-in for the installer inventory library (com.oracle.cie.gdr.external): one installed
 * component (name and version) of a feature set.
 */
package com.oracle.cie.gdr.external;

public class Component {

    private final String name;
    private final String version;

    Component(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
