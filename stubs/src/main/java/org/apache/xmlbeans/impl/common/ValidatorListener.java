// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.common;

/** Type only: the stores of this project do not validate. */
public interface ValidatorListener {
}
