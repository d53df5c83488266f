/*
 * Stand-in for the installer inventory library (com.oracle.cie.gdr.external): the feature sets
 * installed in one home, in the order of <OH>/inventory/featuresets.properties.
 */
package com.oracle.cie.gdr.external;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OracleHomeInventory {

    private final List<FeatureSet> featureSets;

    OracleHomeInventory(List<FeatureSet> featureSets) {
        this.featureSets = featureSets;
    }

    public Collection<FeatureSet> getFeatureSets() {
        return Collections.unmodifiableList(featureSets);
    }
}
