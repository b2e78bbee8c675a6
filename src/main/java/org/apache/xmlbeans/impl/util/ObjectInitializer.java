/*
 * Gives an XmlObject a default value when it has none. Enumerated types are settled first: text
 * not among the entries becomes the first entry. For other types derived from a simple type, an
 * empty value is filled either by the XmlIDHandler, for IDs and IDREFs, or by a zero or empty Java
 * value chosen from the builtin type code. Non-empty values are left untouched, so repeated calls
 * change nothing after the first.
 */
package org.apache.xmlbeans.impl.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;

import org.apache.xmlbeans.GDuration;
import org.apache.xmlbeans.SchemaStringEnumEntry;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlID;
import org.apache.xmlbeans.XmlIDREF;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlObjectBase;


public class ObjectInitializer {
	private static final boolean DEBUG = false;
	
	
	
	public static void initObject(XmlObject newObject, XmlIDHandler idhandler) {

		// A do/while(false) block lets each check leave early with break.
		do {	
			// Enumerated types are fully handled by doEnum, whatever their base.
			boolean bEnumModified = doEnum(newObject);
			if (bEnumModified)
				break;

			SchemaType st = newObject.schemaType();

			
			
			if (st.getBaseType() == null)
				break;

			
			
			
			// Only types derived from a simple type get a value; complex content is left alone.
			if (!st.getBaseType().isSimpleType())
				break;

			// An existing non-empty value is kept.
			String sval = newObject.getNodeValue();
			if (sval != null && ! "".equals(sval))
				break;


			// without a handler, IDs and IDREFs get the default initial value
			if (idhandler != null) {
				// IDs and IDREFs go to the handler alone; no builtin default is set after it.
				if (newObject instanceof XmlID) {
					idhandler.setID((XmlID)newObject);	
					break;
				} else if (newObject instanceof XmlIDREF) {
					idhandler.setIDRef((XmlIDREF)newObject);	
					break;
				}
			}


			// The default comes from a builtin type's own code, else from the base type's; null
			// means no default, and the value stays unset.
			Object obj = getInitObjectValue(st.isBuiltinType() ? st : st.getBaseType());
			// The cast needs newObject to be an XmlObjectBase; any other class throws
			// ClassCastException.
			if (obj != null) {
				
				((XmlObjectBase) newObject).setObjectValue(obj);
	        }
		} while (false);

	}

	/**
	 * Maps a builtin type code to a zero or empty Java value; for example BTC_INT gives Integer 0,
	 * while BTC_UNSIGNED_INT gives Long 0 since its range exceeds int.
	 */
	private static Object getInitObjectValue(SchemaType sType) {
		switch (sType.getBuiltinTypeCode()) {
			case SchemaType.BTC_BOOLEAN:
				return Boolean.FALSE;
			case SchemaType.BTC_BASE_64_BINARY:
				return new byte[0];
			case SchemaType.BTC_HEX_BINARY:
				return new byte[0];
			case SchemaType.BTC_BYTE:
				return new Byte((byte)0);
			case SchemaType.BTC_DECIMAL:
				// Decimal-derived types pick the Java type by declared size: SIZE_LONG gives Long
				// 0, unmatched sizes give BigDecimal 0.
				switch (sType.getDecimalSize()) {
					case SchemaType.SIZE_BIG_INTEGER:
						return new BigInteger("0");
					case SchemaType.SIZE_BYTE:
						return new Byte((byte)0);
					case SchemaType.SIZE_SHORT:
						return new Short((short)0);
					case SchemaType.SIZE_INT:
						return new Integer(0);
					case SchemaType.SIZE_LONG:
						return new Long(0);
					case SchemaType.SIZE_BIG_DECIMAL:
					default:
						return new BigDecimal(0.0);
				}
			case SchemaType.BTC_INT:
			case SchemaType.BTC_UNSIGNED_SHORT:
				return new Integer(0);
			case SchemaType.BTC_LONG:
			case SchemaType.BTC_UNSIGNED_INT:
				return new Long(0);
			case SchemaType.BTC_SHORT:
			case SchemaType.BTC_UNSIGNED_BYTE:
				return new Short((short)0);
			case SchemaType.BTC_UNSIGNED_LONG:
				return new BigInteger("0");
			case SchemaType.BTC_DOUBLE:
				return new Double(0.0);
			case SchemaType.BTC_FLOAT:
				return new Float(0.0F);			
			case SchemaType.BTC_STRING:
			case SchemaType.BTC_TOKEN:
			case SchemaType.BTC_NORMALIZED_STRING:
			case SchemaType.BTC_NAME:
			case SchemaType.BTC_NCNAME:
				return "";

			case SchemaType.BTC_DATE:
			case SchemaType.BTC_DATE_TIME:
			case SchemaType.BTC_TIME:
			case SchemaType.BTC_G_DAY:
			case SchemaType.BTC_G_MONTH:
			case SchemaType.BTC_G_MONTH_DAY:
			case SchemaType.BTC_G_YEAR:
			case SchemaType.BTC_G_YEAR_MONTH:
				// Each call yields the current moment in the default time zone.
				return new GregorianCalendar();
			case SchemaType.BTC_DURATION:
				return new GDuration();

			case SchemaType.BTC_INTEGER:
			case SchemaType.BTC_NON_POSITIVE_INTEGER:
			case SchemaType.BTC_NON_NEGATIVE_INTEGER:
			case SchemaType.BTC_NEGATIVE_INTEGER:
			case SchemaType.BTC_POSITIVE_INTEGER:
				return new BigInteger("0");
			case SchemaType.BTC_LANGUAGE:
	            return "de";
			case SchemaType.BTC_ID:
	            return "IDxxx";
			// These codes, and any not listed above, give null.
			case SchemaType.BTC_ANY_TYPE:
			case SchemaType.BTC_ANY_SIMPLE:
			case SchemaType.BTC_NOT_BUILTIN:

			default:
				return null;
		}
	}
	
	
	
	/**
	 * Returns true for every type with string enumeration entries, changed or not; for entries a
	 * and b, text c becomes a and text b stays.
	 */
	private static boolean doEnum(XmlObject newObject) {
		SchemaType stype =  newObject.schemaType();
		SchemaStringEnumEntry[] enums;
		if ((enums = stype.getStringEnumEntries()) != null && enums.length > 0 ) {

			XmlCursor xmlCursor = newObject.newCursor();
			try {
				// The match is exact and case-sensitive against the full text value.
				String current = xmlCursor.getTextValue();
				for (int x=0; x < enums.length; x++)  {
					SchemaStringEnumEntry entry = enums[x];

					if (entry.getString().equals(current)) {
						return true;
					}
				}

				xmlCursor.setTextValue(enums[0].getString());
			} finally {
				xmlCursor.dispose();
			}

			return true;

		}
		// Types without entries continue to the generic default path.
		return false;
	}
}
