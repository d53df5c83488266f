/*
 * Stand-in for the installer inventory library (com.oracle.cie.gdr.external): opens the
 * inventory of a home from <OH>/inventory/featuresets.properties, one line per feature set:
 *     <featureSetName>=<componentName>:<version>[,<componentName>:<version>...]
 * A feature set whose components are all registered as core components, i.e. as directories
 * <OH>/inventory/Components/<componentName>/ (the core version gate, e.g. oracle.sysman.top.oms),
 * is the core set and has type null; every other feature set has type "plugin".
 */
package com.oracle.cie.gdr.external;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class InventoryFactory {

    public static OracleHomeInventory getOracleHomeInventory(File oracleHome) throws InventoryException {
        File inventoryDir = new File(oracleHome, "inventory");
        File featureSetsFile = new File(inventoryDir, "featuresets.properties");
        File coreComponentsDir = new File(inventoryDir, "Components");
        List<String> lines;
        try {
            lines = Files.readAllLines(featureSetsFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            StringBuffer buff = new StringBuffer("Could not read the feature sets of the home \"");
            buff.append(oracleHome).append("\" from ").append(featureSetsFile);
            throw new InventoryException(buff.toString(), e);
        }
        List<FeatureSet> featureSets = new ArrayList<FeatureSet>();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                throw new InventoryException("Malformed line in " + featureSetsFile + ": " + line);
            }
            List<Component> components = new ArrayList<Component>();
            boolean core = true;
            for (String entry : line.substring(eq + 1).split(",")) {
                entry = entry.trim();
                if (entry.isEmpty()) {
                    continue;
                }
                int colon = entry.lastIndexOf(':');
                if (colon <= 0) {
                    throw new InventoryException("Malformed component \"" + entry + "\" in " + featureSetsFile);
                }
                String compName = entry.substring(0, colon).trim();
                components.add(new Component(compName, entry.substring(colon + 1).trim()));
                core &= new File(coreComponentsDir, compName).isDirectory();
            }
            featureSets.add(new FeatureSet((core && !components.isEmpty()) ? null : "plugin", components));
        }
        return new OracleHomeInventory(featureSets);
    }
}
