// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import javax.xml.namespace.QName;

/** One node of a content model. */
public interface SchemaParticle {
    int ALL = 1;
    int CHOICE = 2;
    int SEQUENCE = 3;
    int ELEMENT = 4;
    int WILDCARD = 5;

    int getParticleType();

    int countOfParticleChild();

    SchemaParticle getParticleChild(int i);

    /** The element name of an ELEMENT particle, else null. */
    QName getName();

    /** The type of the element of an ELEMENT particle, else the type owning the model. */
    SchemaType getType();

    int getIntMinOccurs();

    /** Integer.MAX_VALUE stands for unbounded. */
    int getIntMaxOccurs();

    boolean isSkippable();

    QNameSet acceptedStartNames();
}
