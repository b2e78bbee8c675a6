/*
 * Brings an XmlObject and everything under it into line with its schema type, changing the store
 * in place. For each object it first reconciles attributes, keeping declared ones, adding missing
 * required ones and removing undeclared named ones, then lets ObjectInitializer fill an empty
 * value, then walks child elements against the content model. The content walk shares one cursor
 * and a one-element flag array across recursive calls, so sequence members consume children left
 * to right, and each matched or inserted child goes back through makeValid. IDs get values from an
 * XmlIDHandler, by default a static one numbering from the clock.
 */
package org.apache.xmlbeans.impl.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaAttributeModel;
import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlID;
import org.apache.xmlbeans.XmlIDREF;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.TypeStoreUser;


public class Cleaner {
	/**
	 * When true, each matching step prints a trace line to standard output.
	 */
	private static final boolean DEBUG = true;
	
	
	
	/**
	 * Uses the shared default handler, building it on the first call.
	 */
	public static void makeValid(XmlObject newObject) {
		if (default_handler == null)
			default_handler = getDefaultHandler();
		
		makeValid(newObject, default_handler);
	}

	
	/**
	 * Shared by every call that passes no handler; setting it to null makes the next makeValid
	 * build a fresh default.
	 */
	private static XmlIDHandler default_handler = null;
	/**
	 * Last number the default handler issued; static, so IDs keep rising across objects and calls.
	 */
	private static long lastID;
	public static void setDefaultHandler(XmlIDHandler handler) {
		default_handler = handler;
	}
	
	private static XmlIDHandler getDefaultHandler() {
		
		return new XmlIDHandler() {
			// For example, lastID 1000 and a clock of 900 give ID_1001, while a clock of 5000
			// gives ID_5000.
			public void setID(XmlID child) {
				// The time in milliseconds, or one more than the last ID when that is not later.
				child.setStringValue( "ID_"+(lastID = Math.max(lastID + 1, System.currentTimeMillis())));
			}
			
			// IDREF values are left as they are.
			public void setIDRef(XmlIDREF child) {
			}
			
		};
	}
	
	
	/**
	 * Order matters: attributes first, then the object's own value, then child elements; types
	 * without element content return after the value step.
	 */
	public static void makeValid(XmlObject newObject, XmlIDHandler handler) {
		// One-element arrays let the recursive helpers read and update the cursor state across
		// calls.
		boolean[] bNext = new boolean[1];
		String[] name = new String[1];

		SchemaType st = newObject.schemaType();


		SchemaAttributeModel model = st.getAttributeModel();
		if (model != null) {
			operateAttributes(newObject, model, handler);
		}

		ObjectInitializer.initObject(newObject, handler);

		SchemaParticle modelsp = st.getContentModel();
		// Simple, numeric and primitive types, and those with no content model, have no child
		// elements to check.
		if ((modelsp == null) || st.isSimpleType() || st.isNumeric() || st.isPrimitiveType()) {
			return;
		}

		
		XmlCursor xmlCursor = newObject.newCursor();
		try {
			// bNext[0] stays false when there is no child element, so every element particle then
			// finds nothing to match.
			bNext[0] = xmlCursor.toFirstChild();
			name[0] = xmlCursor.getObject().getNodeName();
			operateParticleType(bNext, name, xmlCursor, newObject, modelsp, handler);
		} finally {
			if (xmlCursor != null)
				xmlCursor.dispose();
		}
	}

	private static void operateParticleType(boolean[] bNext,
										String[] name,
										XmlCursor xmlCursor,
										XmlObject newObject,
										SchemaParticle sp,
										XmlIDHandler handler) {
		// Each particle kind reads from the same cursor, so what one member consumes is gone for
		// the next.
		switch (sp.getParticleType()) {
			case SchemaParticle.ALL:
				operateALLChild(bNext, name, xmlCursor, newObject, sp, handler);
				break;

			case SchemaParticle.CHOICE:
				// Only the first alternative is ever checked and, when required, inserted.
				if (sp.countOfParticleChild() > 0) {
					operateParticleType(bNext, name, xmlCursor, newObject, sp.getParticleChild(0), handler);
				}
				break;

			case SchemaParticle.SEQUENCE:
				// Members run in declared order, each starting where the previous one left the
				// shared cursor.
				int iChilds = sp.countOfParticleChild();
				for (int i=0; i < iChilds;i++) {
					operateParticleType(bNext, name, xmlCursor, newObject, sp.getParticleChild(i), handler);
				}
				break;

			case SchemaParticle.ELEMENT:
				operateParticleChild(bNext, name, xmlCursor, newObject, sp, handler);
				break;

			case SchemaParticle.WILDCARD:
				// Children under a wildcard are neither checked nor stepped past.
				break;
		}

	}

	private static void operateALLChild(boolean[] bNext,
										String[] name,
										XmlCursor xmlCursor,
										XmlObject newObject,
										SchemaParticle sp,
										XmlIDHandler handler)
	{
		// Gathers every remaining sibling by node name; with duplicate names, put keeps only the
		// last one.
		Map itemsFound = new HashMap();
		while ( bNext[0] ) {
			XmlObject child = xmlCursor.getObject();
			itemsFound.put(child.getNodeName(), child);
			// This loop drains the cursor, so bNext[0] ends false for any particle after this
			// group.
			bNext[0] = xmlCursor.toNextSibling();
		}
		 
		int iChilds = sp.countOfParticleChild();
		for (int i=0; i < iChilds;i++) {
			SchemaParticle child = sp.getParticleChild(i);
			QName qname = child.getName();

			// Matches by local name only; removing the entry leaves in the map just the children
			// the group does not name.
			XmlObject  co = (XmlObject)itemsFound.remove( qname.getLocalPart() );
			if (co != null) {
				System.out.println("found: "+ qname.getLocalPart());
				makeValid(co, handler);
			} else if (child.getIntMinOccurs() > 0) {
				System.out.println("Insert: "+ qname.getLocalPart());
				TypeStoreUser storeUser = (TypeStoreUser)newObject;
				XmlObject newChild = (XmlObject)storeUser.get_store().add_element_user(qname);
				makeValid(newChild, handler);
			} else {
				System.out.println("Skip: "+ qname.getLocalPart());
			}
		}

		// Children the group does not name are removed from the parent's store.
		if (itemsFound.size() > 0) {
			Iterator iter = itemsFound.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry me = (Map.Entry)iter.next();

				TypeStoreUser storeUser = (TypeStoreUser)newObject;
				// Removes the first element with that name, in the child's own namespace.
				XmlCursor unknown = ((XmlObject)me.getValue()).newCursor();
				storeUser.get_store().remove_element(unknown.getName(), 0);
				unknown.dispose();
			}
		}
	
	}

	private static void operateParticleChild(boolean[] bNext,
											 String[] name,
											 XmlCursor xmlCursor,
											 XmlObject newObject,
											 SchemaParticle sp,
											 XmlIDHandler handler)
	{
		// Set once an unmatched element is passed, so later matches must be moved up to keep
		// order.
		boolean xmlExChildFound = false;
		QName qname = sp.getName();

		// Counts matches, both to stop at maxOccurs and to decide whether to insert.
		int iCount = 0;
		if (bNext[0]) {
			// A second cursor scans forward from the shared position so the shared one only moves
			// past matched elements.
			XmlCursor xmlcurElement = xmlCursor.getObject().newCursor();

			do {
				if (DEBUG)
					System.out.println("Compare: " + xmlcurElement.getObject().getNodeName() + " == "+qname.getLocalPart());
				// Compares the node name with the particle's local part, ignoring namespace.
				if (xmlcurElement.getObject().getNodeName().equals(qname.getLocalPart())) {

					if (DEBUG)
						System.out.println("Found: "+qname);
					if (xmlExChildFound) {
						// When other elements came before this match, the element is moved to
						// the shared cursor position, keeping sequence order; that cursor then
						// stands on the element after it.
						xmlcurElement.moveXml(xmlCursor);
					} else {
						// First match with nothing unmatched before it: the shared cursor just
						// steps past it.
						xmlCursor.toNextSibling();
					}
		
					makeValid(xmlcurElement.getObject(), handler);

					iCount++;
					// With maxOccurs 2 the scan stops after the second match; further matches stay
					// where they are.
					if ( (iCount==sp.getIntMaxOccurs())) {
						break;
					}
				} else {

					xmlExChildFound = true;
				}

			} while (xmlcurElement.toNextSibling());
			xmlcurElement.dispose();
		}

		// A new element is added only when nothing matched and at least one occurrence is
		// required.
		if ((iCount == 0) && (sp.getIntMinOccurs() > 0)) {
				if (DEBUG)
					System.out.println("Insert: "+ qname);
				TypeStoreUser storeUser = (TypeStoreUser)newObject;
				XmlObject newChild = (XmlObject)storeUser.get_store().add_element_user(qname);
				makeValid(newChild, handler);

		} else {
				if (DEBUG)
					System.out.println("Skip:"+qname);
		}
	}


	private static void operateAttributes(XmlObject newObject, SchemaAttributeModel sattribs, XmlIDHandler handler) {
		// Names of present attributes that have a named schema type; whatever is left after
		// matching gets removed.
		Collection existNames = new HashSet();

		if (sattribs == null)
			return;

		XmlCursor xmlCursor = newObject.newCursor();
		try {
			boolean onAttribute = xmlCursor.toFirstAttribute();
			while (onAttribute) {

				XmlObject xmlObject = xmlCursor.getObject();
				SchemaType sItemType = xmlObject.schemaType();
				// Attributes with an anonymous type or the no-type are not recorded, so matching
				// and removal below pass them by.
				if (!sItemType.isAnonymousType() && !sItemType.isNoType())  {

					existNames.add(xmlObject.getNodeName());

				}
				
				onAttribute = xmlCursor.toNextAttribute();
			}

			SchemaLocalAttribute satts[] = sattribs.getAttributes();
			// With no declared attributes the method returns before the removal step, so every
			// present attribute stays.
			if ( satts.length == 0 ) {
				return;
			}

			for (int i=0; i < satts.length; i++) {
				SchemaLocalAttribute satt = satts[i];
				String localName = satt.getName().getLocalPart();
				// Matches by local name; taking it out of the set marks it as kept.
				if (existNames.remove(localName))  {
					if (DEBUG)
						System.out.println("Found ATTR: "+localName);
					continue;
				}

				// Absent attributes that are not required are left out.
				if (satt.getUse() != SchemaLocalAttribute.REQUIRED)  {
					if (DEBUG)
						System.out.println("Skip ATTR: "+ localName);
					continue;
				}

				if (DEBUG)
					System.out.println("Insert ATTR: "+ localName);

					 // The new attribute gets its default value; it has no children to walk.
					 XmlObject newAttr = (XmlObject) ((TypeStoreUser) newObject).get_store().add_attribute_user(satt.getName());
					 ObjectInitializer.initObject(newAttr, handler);

			}

			if (existNames.size() > 0) {
				Iterator iter = existNames.iterator();
				while (iter.hasNext()) {
					String name = (String)iter.next();
					if (DEBUG)
						System.out.println("Remove ATTR: "+name);

					TypeStoreUser storeUser = (TypeStoreUser)newObject;
					// Removal goes by a QName built from the stored local name alone.
					storeUser.get_store().remove_attribute(XmlBeans.getQName(name));
				}
			
			
			}

		} finally {
			xmlCursor.dispose();
		}
	}

	
}
