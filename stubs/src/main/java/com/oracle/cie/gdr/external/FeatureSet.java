/*
 * Stand-in for the installer inventory library (com.oracle.cie.gdr.external): a feature set of
 * a home with its components. The type is null for the core feature set and "plugin" for any
 * other (see InventoryFactory for the rule).
 */
package com.oracle.cie.gdr.external;

import java.util.List;

public class FeatureSet {

    private final String type;
    private final List<Component> components;

    FeatureSet(String type, List<Component> components) {
        this.type = type;
        this.components = components;
    }

    /** null for the home's core feature set, "plugin" otherwise. */
    public String getType() {
        return type;
    }

    public List<Component> getComponents() {
        return components;
    }
}
