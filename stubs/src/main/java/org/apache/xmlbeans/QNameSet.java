// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.namespace.QName;

/** A finite set of names. */
public final class QNameSet {
    private final Set names;

    private QNameSet(Set names) {
        this.names = Collections.unmodifiableSet(names);
    }

    public static QNameSet forArray(QName[] names) {
        return new QNameSet(new LinkedHashSet(Arrays.asList(names)));
    }

    /** The names of the set, in the order they were given. */
    public Set includedQNamesInExcludedURIs() {
        return names;
    }

    public boolean isEmpty() {
        return names.isEmpty();
    }

    public String toString() {
        return names.toString();
    }
}
