/*
 * Debug printers that write schema type, particle, attribute-model and property details to
 * standard output. printTypeInfo combines the others: flags, base-type chain, enumeration names,
 * attributes, then direct and derived properties, passing pre plus one space as indentation. The
 * pre argument is prepended to most lines but not all, so output from nested calls does not line
 * up strictly.
 */
package org.apache.xmlbeans.impl.util;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.QNameSet;
import org.apache.xmlbeans.SchemaAttributeModel;
import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaStringEnumEntry;
import org.apache.xmlbeans.SchemaType;


public class SchemaTypeInfoUtils {
	
	
	/**
	 * A null particle prints one line and stops; otherwise it prints name, accepted start names,
	 * kind, occurrence bounds, skippable flag and child count, and only the null line uses pre.
	 */
	public static void printParticle(String pre, SchemaParticle sp) {
		if (sp == null) {
			System.out.println(pre+" No direct Particle");	
			return;
		}
		
		// A particle without a name prints a fixed text in place of it.
		System.out.println("ParticleNAme: "+((sp.getName() == null)?"noNAme":sp.getName().getLocalPart()));
		QNameSet qns = sp.acceptedStartNames();
		System.out.println("accepted start Names: "+ qns.toString());
		
		System.out.print("particleType: ");
		// A kind not listed here prints nothing, so the bounds that follow land on the same line.
		switch (sp.getParticleType()) {
			case SchemaParticle.ALL:
				System.out.println("ALL");
				break;
			case SchemaParticle.CHOICE:
				System.out.println("CHOICE");
				break;
			case SchemaParticle.SEQUENCE:
				System.out.println("SEQUENCE");
				break;
			case SchemaParticle.ELEMENT:
				System.out.println("ELEMENT");
				break;
			case SchemaParticle.WILDCARD:
				System.out.println("WILDCARD");
				break;
		}
		System.out.println(
				"Min: "+sp.getIntMinOccurs()+
				" Max: "+sp.getIntMaxOccurs()+
				" skipable: "+sp.isSkippable());
	
		System.out.println("Childs: "+sp.countOfParticleChild());
	}
	
	
	
	/**
	 * Prints one line for each flag that is true, then the hierarchy, enumeration names, attribute
	 * model and both property lists.
	 */
	public static void printTypeInfo(String pre, SchemaType xmlSType) {
		System.out.println();
		
		if (xmlSType.isAbstract())
			System.out.println(pre+"isAbstract");
	
		if (xmlSType.isAnonymousType())
			System.out.println(pre+"isAnonymous");
	
		
		if (xmlSType.isAttributeType())
			System.out.println(pre+"isAttribute");
			
		if (xmlSType.isBounded())
			System.out.println(pre+"isBounded");
		
		if (xmlSType.isBuiltinType())
			System.out.println(pre+"isBuiltinType");
									
		if (xmlSType.isCompiled())
			System.out.println(pre+"isCompiled");


		if (xmlSType.isDocumentType())
			System.out.println(pre+"isDocument");		
	
		if (xmlSType.isFinite())
			System.out.println(pre+"isFinite");
		
		if (xmlSType.isNoType())
			System.out.println(pre+"isNoType");

		if (xmlSType.isNumeric())
			System.out.println(pre+"isNumeric");
	
		if (xmlSType.isOrderSensitive())
			System.out.println(pre+"isOrderSensitive");

		if (xmlSType.isPrimitiveType())
			System.out.println(pre+"isPrimitive");

		if (xmlSType.isSimpleType())
			System.out.println(pre+"isSimple");
			
		if (xmlSType.isURType())
			System.out.println(pre+"isURType");
		
		printTypeHierarchy(pre, xmlSType);

		SchemaStringEnumEntry[] enums;
		if ((enums = xmlSType.getStringEnumEntries()) != null && enums.length > 0 ) {
			// Prints enum names, not the string values, each followed by a comma including the
			// last.
			System.out.print("Enumeration: ");
			for (int ii=0; ii < enums.length; ii++) {
				System.out.print(enums[ii].getEnumName()+", ");
			}
			System.out.println();
		}
		
		printAttributeModel(pre+" ", xmlSType.getAttributeModel());
		printProperty(pre+" ", "directProps:", xmlSType.getProperties());
		printProperty(pre+" ", "derividProps:", xmlSType.getDerivedProperties());
	}
	
	/**
	 * Walks base types until getBaseType returns null; a type without a name prints as "anonymous".
	 */
	private static void printTypeHierarchy(String pre, SchemaType sht) {
		System.out.print(pre+"Hierarchy: ");
		do {
			// Every name is followed by a comma, including the last, and the line ends only after
			// the chain runs out.
			System.out.print((sht.getName() == null ? "anonymous" : sht.getName().getLocalPart())+",");
		} while ((sht = sht.getBaseType())!= null);
		System.out.println();
	}

	
	/**
	 * A null model or one with no attributes prints nothing; otherwise each attribute gets its own
	 * line, marked when required.
	 */
	public static void printAttributeModel(String pre, SchemaAttributeModel sattribs) {
		if (sattribs == null)
			return;

		SchemaLocalAttribute satts[] = sattribs.getAttributes();
		if ( satts.length == 0 ) {
			return;
		}

		for (int i=0; i < satts.length; i++) {
			SchemaLocalAttribute attribute = satts[i];
			
			System.out.print(pre+" ATTR: "+ attribute.getName().getLocalPart()+" ");
			if (attribute.getUse() == SchemaLocalAttribute.REQUIRED)  {
				System.out.print("(required) ");				
			}

			System.out.println();
		}
	}
	

	/**
	 * props must not be null; an empty array prints nothing, not even the heading.
	 */
	public static void printProperty(String pre, String text, SchemaProperty[] props) {
		
		if (props.length == 0) 
			return;
		// From printTypeInfo with two direct properties this prints " directProps:: 2", since text
		// already ends in a colon.
		System.out.println(pre+text+": "+props.length);
		
		for (int i=0; i < props.length; i++) {
			SchemaProperty property = props[i];
			// Each property shows its type's local name, or "anonymous", then its accepted names
			// on a second line when it has any.
			System.out.println(pre+" "+(property.getType().getName() == null ? "anonymous" : property.getType().getName().getLocalPart()));
			
			QName[] propNames = property.acceptedNames();
			if (propNames.length > 0) {
				System.out.print(pre+"  acceptedNames:");
				for (int ii=0; ii < propNames.length; ii++) {
					System.out.print(propNames[ii].getLocalPart()+", ");
				}	
				System.out.println();
			}
		}
		System.out.println();
	}
	

	
	
	/**
	 * Lists element names of the content model's direct children only; nested groups are not
	 * expanded and non-element children print nothing.
	 */
	public static void printPossibleChilds(SchemaType sType) {
		SchemaParticle sp  = sType.getContentModel();
		if (sp == null)
			return;

		int particlechildren;
		if ((particlechildren = sp.countOfParticleChild()) == 0) {
			// A content model with no child particles prints the local name of the particle's type
			// instead.
			System.out.println(sp.getType().getName().getLocalPart());
			return;
		}

		for (int i=0; i < particlechildren; i++) {
			SchemaParticle childPart = sp.getParticleChild(i);
			if (childPart.getParticleType() == SchemaParticle.ELEMENT) {
				System.out.println(childPart.getName().getLocalPart());
			}
		}
	}	
	
}
