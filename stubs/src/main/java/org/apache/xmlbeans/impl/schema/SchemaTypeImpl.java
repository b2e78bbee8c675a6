// Stand-in for the XML object library that this project extends: written for this project from its callers, not the library's code.
package org.apache.xmlbeans.impl.schema;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.QNameSet;
import org.apache.xmlbeans.SchemaAttributeModel;
import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaStringEnumEntry;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.TypeStoreUser;
import org.apache.xmlbeans.impl.values.TypeStoreUserFactory;

/**
 * A schema type built in plain Java, the way a schema compiler would build it: a name, a base
 * type, simple content or a content model with attributes, the class of its objects. It is the
 * factory of its objects. The builtin simple types are found with builtin(name).
 */
public class SchemaTypeImpl implements SchemaType, TypeStoreUserFactory {
    public static final String XS_NS = "http://www.w3.org/2001/XMLSchema";
    private static final String VALUES = "org.apache.xmlbeans.impl.values.";

    private final QName name;
    private final SchemaType baseType;
    private final String javaImplName;
    private int builtinTypeCode;
    private int decimalSize;
    private boolean simple;
    private boolean builtin;
    private boolean documentType;
    private boolean noType;
    private SchemaStringEnumEntry[] enumEntries;
    private SchemaParticle contentModel;
    private final List attributes = new ArrayList();
    private final List properties = new ArrayList();

    /**
     * A type derived from baseType; a simple base makes a simple type of the same builtin kind.
     * javaImplName names the class of its objects, with a (SchemaType), (SchemaType, boolean) or
     * no-argument constructor.
     */
    public SchemaTypeImpl(QName name, SchemaType baseType, String javaImplName) {
        this.name = name;
        this.baseType = baseType;
        this.javaImplName = javaImplName;
        if (baseType != null && baseType.isSimpleType()) {
            simple = true;
            builtinTypeCode = baseType.getBuiltinTypeCode();
            decimalSize = baseType.getDecimalSize();
        }
    }

    /** Makes this a document type whose only child is the element rootName of type rootType. */
    public SchemaTypeImpl setDocumentElement(QName rootName, SchemaType rootType) {
        documentType = true;
        return setContentModel(element(rootName, rootType, 1, 1));
    }

    /** The element content; each element particle in it becomes a property of this type. */
    public SchemaTypeImpl setContentModel(SchemaParticle model) {
        contentModel = model;
        collectProperties(model);
        return this;
    }

    private void collectProperties(SchemaParticle p) {
        if (p.getParticleType() == SchemaParticle.ELEMENT)
            properties.add(new Property(p.getName(), p.getType()));
        else
            ((Particle) p).type = this;
        for (int i = 0; i < p.countOfParticleChild(); i++)
            collectProperties(p.getParticleChild(i));
    }

    public SchemaTypeImpl addAttribute(QName attrName, SchemaType type, boolean required) {
        attributes.add(new Attribute(attrName, type, required ? SchemaLocalAttribute.REQUIRED : SchemaLocalAttribute.OPTIONAL));
        return this;
    }

    /** Restricts the values to the given texts. */
    public SchemaTypeImpl setEnumeration(String[] values) {
        enumEntries = new SchemaStringEnumEntry[values.length];
        for (int i = 0; i < values.length; i++)
            enumEntries[i] = new EnumEntry(values[i]);
        return this;
    }

    /** An element particle. */
    public static SchemaParticle element(QName elementName, SchemaType type, int minOccurs, int maxOccurs) {
        return new Particle(SchemaParticle.ELEMENT, elementName, type, minOccurs, maxOccurs, new SchemaParticle[0]);
    }

    /** An ALL, CHOICE or SEQUENCE particle. */
    public static SchemaParticle group(int particleType, SchemaParticle[] children, int minOccurs, int maxOccurs) {
        return new Particle(particleType, null, null, minOccurs, maxOccurs, children);
    }

    /** The type of an element or attribute of this type, or null when the type does not declare it. */
    public SchemaType typeOf(QName nodeName, boolean attribute) {
        if (attribute) {
            for (int i = 0; i < attributes.size(); i++)
                if (((Attribute) attributes.get(i)).name.equals(nodeName))
                    return ((Attribute) attributes.get(i)).type;
            return null;
        }
        for (int i = 0; i < properties.size(); i++)
            if (((Property) properties.get(i)).name.equals(nodeName))
                return ((Property) properties.get(i)).type;
        return null;
    }

    public TypeStoreUser createTypeStoreUser() {
        try {
            Class c = Class.forName(javaImplName);
            Constructor[] ctors = c.getConstructors();
            for (int i = 0; i < ctors.length; i++) {
                Class[] p = ctors[i].getParameterTypes();
                if (p.length == 1 && p[0] == SchemaType.class)
                    return (TypeStoreUser) ctors[i].newInstance(new Object[]{this});
                if (p.length == 2 && p[0] == SchemaType.class)
                    return (TypeStoreUser) ctors[i].newInstance(new Object[]{this, Boolean.valueOf(!simple)});
            }
            return (TypeStoreUser) c.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Can not make an object of " + javaImplName, e);
        }
    }

    public QName getName() { return name; }
    public SchemaType getBaseType() { return baseType; }
    public int getBuiltinTypeCode() { return builtinTypeCode; }
    public int getDecimalSize() { return decimalSize; }
    public SchemaStringEnumEntry[] getStringEnumEntries() { return enumEntries; }
    public SchemaParticle getContentModel() { return contentModel; }
    public String getFullJavaImplName() { return javaImplName; }

    public SchemaAttributeModel getAttributeModel() {
        if (simple)
            return null;
        return new SchemaAttributeModel() {
            public SchemaLocalAttribute[] getAttributes() {
                return (SchemaLocalAttribute[]) attributes.toArray(new SchemaLocalAttribute[attributes.size()]);
            }
        };
    }

    public SchemaProperty[] getProperties() {
        return (SchemaProperty[]) properties.toArray(new SchemaProperty[properties.size()]);
    }

    public SchemaProperty[] getDerivedProperties() {
        List derived = new ArrayList();
        for (int i = 0; i < properties.size(); i++)
            if (baseType == null || ((SchemaTypeImpl) baseType).typeOf(((Property) properties.get(i)).name, false) == null)
                derived.add(properties.get(i));
        return (SchemaProperty[]) derived.toArray(new SchemaProperty[derived.size()]);
    }

    /**
     * isAbstract and isAttributeType give a fixed false in this stub, while the library's
     * SchemaTypeImpl reports each type's own abstract flag and whether it is an attribute type.
     */
    public boolean isAbstract() { return false; }
    public boolean isAnonymousType() { return name == null && !documentType && !noType; }
    public boolean isAttributeType() { return false; }
    public boolean isBounded() { return false; }
    public boolean isBuiltinType() { return builtin; }
    public boolean isCompiled() { return !builtin && !noType; }
    public boolean isDocumentType() { return documentType; }
    public boolean isFinite() { return builtinTypeCode == BTC_BOOLEAN || enumEntries != null; }
    public boolean isNoType() { return noType; }
    public boolean isOrderSensitive() { return contentModel != null && contentModel.getParticleType() == SchemaParticle.SEQUENCE; }
    public boolean isPrimitiveType() { return builtin && baseType != null && baseType.getBuiltinTypeCode() == BTC_ANY_SIMPLE; }
    public boolean isSimpleType() { return simple; }
    public boolean isURType() { return builtinTypeCode == BTC_ANY_TYPE || builtinTypeCode == BTC_ANY_SIMPLE; }

    public boolean isNumeric() {
        return simple && (decimalSize != 0 || builtinTypeCode == BTC_FLOAT || builtinTypeCode == BTC_DOUBLE);
    }

    public String toString() {
        return name == null ? "anonymous type" : name.toString();
    }

    // ---- the builtin types ----

    /** The type of nodes no schema describes. */
    public static final SchemaTypeImpl NO_TYPE = new SchemaTypeImpl(null, null, VALUES + "XmlComplexContentImpl");
    private static final Map BUILTINS = new HashMap();

    static {
        NO_TYPE.noType = true;
        SchemaTypeImpl anyType = define("anyType", null, BTC_ANY_TYPE, 0, "XmlComplexContentImpl");
        anyType.simple = false;
        SchemaTypeImpl anySimple = define("anySimpleType", anyType, BTC_ANY_SIMPLE, 0, "JavaStringHolderEx");
        anySimple.simple = true;
        SchemaTypeImpl string = define("string", anySimple, BTC_STRING, 0, "XmlStringImpl");
        SchemaTypeImpl normalized = define("normalizedString", string, BTC_NORMALIZED_STRING, 0, "XmlStringRestriction");
        SchemaTypeImpl token = define("token", normalized, BTC_TOKEN, 0, "XmlStringRestriction");
        define("language", token, BTC_LANGUAGE, 0, "XmlStringRestriction");
        SchemaTypeImpl xmlName = define("Name", token, BTC_NAME, 0, "XmlStringRestriction");
        SchemaTypeImpl ncName = define("NCName", xmlName, BTC_NCNAME, 0, "XmlStringRestriction");
        define("ID", ncName, BTC_ID, 0, "XmlIdImpl");
        define("QName", anySimple, BTC_QNAME, 0, "XmlQNameImpl");
        // Most simple builtins here, boolean among them, make JavaStringHolderEx objects, unlike
        // the library, which gives each kind its own class, such as XmlBooleanImpl for boolean or
        // XmlIntImpl for int.
        define("boolean", anySimple, BTC_BOOLEAN, 0, "JavaStringHolderEx");
        define("base64Binary", anySimple, BTC_BASE_64_BINARY, 0, "JavaStringHolderEx");
        define("hexBinary", anySimple, BTC_HEX_BINARY, 0, "JavaStringHolderEx");
        define("float", anySimple, BTC_FLOAT, 0, "JavaStringHolderEx");
        define("double", anySimple, BTC_DOUBLE, 0, "JavaStringHolderEx");
        SchemaTypeImpl decimal = define("decimal", anySimple, BTC_DECIMAL, SIZE_BIG_DECIMAL, "JavaStringHolderEx");
        SchemaTypeImpl integer = define("integer", decimal, BTC_INTEGER, SIZE_BIG_INTEGER, "JavaStringHolderEx");
        SchemaTypeImpl xmlLong = define("long", integer, BTC_LONG, SIZE_LONG, "JavaStringHolderEx");
        SchemaTypeImpl xmlInt = define("int", xmlLong, BTC_INT, SIZE_INT, "JavaStringHolderEx");
        SchemaTypeImpl xmlShort = define("short", xmlInt, BTC_SHORT, SIZE_SHORT, "JavaStringHolderEx");
        define("byte", xmlShort, BTC_BYTE, SIZE_BYTE, "JavaStringHolderEx");
        define("duration", anySimple, BTC_DURATION, 0, "JavaStringHolderEx");
        define("dateTime", anySimple, BTC_DATE_TIME, 0, "JavaStringHolderEx");
        define("time", anySimple, BTC_TIME, 0, "JavaStringHolderEx");
        define("date", anySimple, BTC_DATE, 0, "JavaStringHolderEx");
    }

    private static SchemaTypeImpl define(String localName, SchemaType base, int code, int size, String impl) {
        SchemaTypeImpl t = new SchemaTypeImpl(new QName(XS_NS, localName), base, VALUES + impl);
        t.builtin = true;
        t.builtinTypeCode = code;
        t.decimalSize = size;
        BUILTINS.put(localName, t);
        return t;
    }

    /** The builtin type of the given local name, e.g. "int", or null. */
    public static SchemaType builtin(String localName) {
        // Only the names defined in the static block are found, so builtin gives null for names
        // such as anyURI, unsignedInt or NMTOKEN, which the library's builtin type system does
        // define.
        return (SchemaType) BUILTINS.get(localName);
    }

    // ---- the parts of a type ----

    private static final class Particle implements SchemaParticle {
        private final int particleType;
        private final QName name;
        private SchemaType type;
        private final int minOccurs;
        private final int maxOccurs;
        private final SchemaParticle[] children;

        Particle(int particleType, QName name, SchemaType type, int minOccurs, int maxOccurs, SchemaParticle[] children) {
            this.particleType = particleType;
            this.name = name;
            this.type = type;
            this.minOccurs = minOccurs;
            this.maxOccurs = maxOccurs;
            this.children = children;
        }

        public int getParticleType() { return particleType; }
        public int countOfParticleChild() { return children.length; }
        public SchemaParticle getParticleChild(int i) { return children[i]; }
        public QName getName() { return name; }
        public SchemaType getType() { return type; }
        public int getIntMinOccurs() { return minOccurs; }
        public int getIntMaxOccurs() { return maxOccurs; }

        public boolean isSkippable() {
            if (minOccurs == 0)
                return true;
            if (particleType == ELEMENT || particleType == WILDCARD)
                return false;
            for (int i = 0; i < children.length; i++) {
                boolean skippable = children[i].isSkippable();
                if (particleType == CHOICE && skippable)
                    return true;
                if (particleType != CHOICE && !skippable)
                    return false;
            }
            return particleType != CHOICE;
        }

        public QNameSet acceptedStartNames() {
            List names = new ArrayList();
            addStartNames(this, names);
            return QNameSet.forArray((QName[]) names.toArray(new QName[names.size()]));
        }

        private static void addStartNames(SchemaParticle p, List names) {
            if (p.getParticleType() == ELEMENT) {
                names.add(p.getName());
                return;
            }
            for (int i = 0; i < p.countOfParticleChild(); i++) {
                SchemaParticle child = p.getParticleChild(i);
                addStartNames(child, names);
                if (p.getParticleType() == SEQUENCE && !child.isSkippable())
                    return;
            }
        }
    }

    private static final class Attribute implements SchemaLocalAttribute {
        private final QName name;
        private final SchemaType type;
        private final int use;

        Attribute(QName name, SchemaType type, int use) {
            this.name = name;
            this.type = type;
            this.use = use;
        }

        public QName getName() { return name; }
        public int getUse() { return use; }
    }

    private static final class Property implements SchemaProperty {
        private final QName name;
        private final SchemaType type;

        Property(QName name, SchemaType type) {
            this.name = name;
            this.type = type;
        }

        public SchemaType getType() { return type; }
        public QName[] acceptedNames() { return new QName[]{name}; }
    }

    private static final class EnumEntry implements SchemaStringEnumEntry {
        private final String string;

        EnumEntry(String string) {
            this.string = string;
        }

        public String getString() { return string; }
        public String getEnumName() { return string.toUpperCase().replace('-', '_'); }
    }
}
