package org.apache.xmlbeans.impl;

import java.text.DecimalFormat;

/**
 * A class to represent the current XmlBean version.
 */
public class BeansVersion {

    /** The major release number of the current version of xmlbeans. */
    public final static int MAJOR_VERSION = 0;

    /** The minor release number of the current version of xmlbeans. */
    public final static int MINOR_VERSION = 6;

    /** The bugfix number of the current build version of xmlbeans. */
    public final static int BUGFIX_VERSION = 0;

    /** The formatted release number of the current version of xmlbeans. */
    public final static String VERSION = "v" + (new DecimalFormat("0")).format(MAJOR_VERSION) +
                                          "." + (new DecimalFormat("00")).format(MINOR_VERSION) +
                                          "." + (new DecimalFormat("000")).format(BUGFIX_VERSION);

    /** The product name of the current build version of xmlbeans. */
    public final static String PRODUCT = "XmlBeans";

    /**
     * Returns the formatted release number of the current version of xmlbeans.
     */
    public static String getVersion() {
        // Built once when the class loads from the three numbers above, padded to one, two and
        // three digits, so 0, 6, 0 gives "v0.06.000".
        return VERSION;
    }

    /**
     * Returns the product name of the current build version of xmlbeans.
     */
    public static String getProduct() {
        // Constant product name, independent of the version numbers.
        return PRODUCT;
    }
}
