// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans;

import javax.xml.namespace.QName;

/** The type of a document, element or attribute: a builtin simple type or one made from a schema. */
public interface SchemaType {
    int BTC_NOT_BUILTIN = 0;
    int BTC_ANY_TYPE = 1;
    int BTC_ANY_SIMPLE = 2;
    int BTC_BOOLEAN = 3;
    int BTC_BASE_64_BINARY = 4;
    int BTC_HEX_BINARY = 5;
    /**
     * The gaps at 6 and 8 and the codes past 40, such as anyURI, NOTATION and IDREF, exist in
     * XMLBeans but not in this stub.
     */
    int BTC_QNAME = 7;
    int BTC_FLOAT = 9;
    int BTC_DOUBLE = 10;
    int BTC_DECIMAL = 11;
    int BTC_STRING = 12;
    int BTC_DURATION = 13;
    int BTC_DATE_TIME = 14;
    int BTC_TIME = 15;
    int BTC_DATE = 16;
    int BTC_G_YEAR_MONTH = 17;
    int BTC_G_YEAR = 18;
    int BTC_G_MONTH_DAY = 19;
    int BTC_G_DAY = 20;
    int BTC_G_MONTH = 21;
    int BTC_INTEGER = 22;
    int BTC_LONG = 23;
    int BTC_INT = 24;
    int BTC_SHORT = 25;
    int BTC_BYTE = 26;
    int BTC_NON_POSITIVE_INTEGER = 27;
    int BTC_NEGATIVE_INTEGER = 28;
    int BTC_NON_NEGATIVE_INTEGER = 29;
    int BTC_POSITIVE_INTEGER = 30;
    int BTC_UNSIGNED_LONG = 31;
    int BTC_UNSIGNED_INT = 32;
    int BTC_UNSIGNED_SHORT = 33;
    int BTC_UNSIGNED_BYTE = 34;
    int BTC_NORMALIZED_STRING = 35;
    int BTC_TOKEN = 36;
    int BTC_NAME = 37;
    int BTC_NCNAME = 38;
    int BTC_LANGUAGE = 39;
    int BTC_ID = 40;

    /** Java sizes of decimal types: getDecimalSize() tells which Java class holds a value. */
    int SIZE_BYTE = 8;
    int SIZE_SHORT = 16;
    int SIZE_INT = 32;
    int SIZE_LONG = 64;
    int SIZE_BIG_INTEGER = 1000000;
    int SIZE_BIG_DECIMAL = 1000001;

    /** Null for an anonymous type. */
    QName getName();

    /** Null for the root of the hierarchy (anyType) and for the no-type. */
    SchemaType getBaseType();

    /** The BTC_ code of the builtin type this type is or derives from; BTC_NOT_BUILTIN for complex types. */
    int getBuiltinTypeCode();

    int getDecimalSize();

    /** Null when the type is not an enumeration. */
    SchemaStringEnumEntry[] getStringEnumEntries();

    /** Null when the type has no element content. */
    SchemaParticle getContentModel();

    /** Null for simple types. */
    SchemaAttributeModel getAttributeModel();

    /** The elements this type declares itself. */
    SchemaProperty[] getProperties();

    /** The elements this type declares beyond those of its base type. */
    SchemaProperty[] getDerivedProperties();

    /** The class of the objects of this type. */
    String getFullJavaImplName();

    boolean isAbstract();

    boolean isAnonymousType();

    boolean isAttributeType();

    boolean isBounded();

    boolean isBuiltinType();

    boolean isCompiled();

    boolean isDocumentType();

    boolean isFinite();

    boolean isNoType();

    boolean isNumeric();

    boolean isOrderSensitive();

    boolean isPrimitiveType();

    boolean isSimpleType();

    boolean isURType();
}
