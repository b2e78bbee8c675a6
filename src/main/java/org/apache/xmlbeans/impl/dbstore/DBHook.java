package org.apache.xmlbeans.impl.dbstore;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Comparator;

import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlFactoryHook;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlSaxHandler;
import org.apache.xmlbeans.impl.store.Locale;
import org.apache.xmlbeans.util.FileOpener;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Node;

/**
 * The DBHook is the brain of the DB.
 * We use the facade pattern for access overide XmlObject.
 *
 */

public class DBHook extends Locale implements XmlFactoryHook {

    private static Logger log = Logger.getLogger(DBHook.class);

    /** The current SchemaTypeLoader for this hook */
    private SchemaTypeLoader myLoader;

    /** the current SchemaType for this hook */
    private SchemaType myType;

    /** The current XmlOptions for this hook */
    private XmlOptions myOptions;

    /** The attribute given for ZObjects when querying/addressing the die
     *  These can be seen as Server-side selections. */
    private Selections selected;

    /** If a Zobj/Zcurs ist instantiated, it gives it self the responsibility
     *  to get notified if an update will occour, and to reposition itself
     *  dynamically. As this is relativ tricky, this will be done 'under the hood'*/
    private ObjectsInMemory objectInMemory;
    /**
     * Scratch map filled while IDs are shifted; ObjectsInMemory swaps it in as the current map and
     * then puts a fresh one in its place.
     */
    private ObjectsInMemory objectInMemoryNew;
    /**
     * Both maps are built with this comparator in the constructor, so setComparator afterwards
     * does not affect them.
     */
    private Comparator comparator = new IntArrayComparator();

    /** We realize the db-access as a db-internal object, to slim down the number
      of interfaces */
    private DBAccess dba;


    /** ********************************* Functionality **************************************** */

    public DBHook() {
        super();
        // Both maps are created here because insert and delete read the hook's "new" map and
        // expect it to exist.
        objectInMemory = new ObjectsInMemory(this.comparator);
        objectInMemoryNew = new ObjectsInMemory(this.comparator);
    }

    /**
     * This method creates a new XmlObject in the SchemaTypeLoader.
     *
     * @param loader  current SchemaTypeLoader
     * @param type    curent SchemaType
     * @param options current options of the XmlObject
     * @return the newest Insance of this XmlObject as a Java object
     */
    public XmlObject newInstance(SchemaTypeLoader loader, SchemaType type,
                                 XmlOptions options) {
        System.out.println("newInstance");
        // The loader, type and options are stored on the hook and replaced by every call, so the
        // hook holds the values of the latest call only.
        myLoader = loader;
        myType = type;
        myOptions = options;

        Zobj z = new Zobj(this);
        return z.getXmlObject();
    }

    /**
     * This method parses the input from an InputStream
     *
     * @param loader  the current SchemaTypeLoader.
     * @param jiois   the InputStream
     * @param type    the current SchemaType
     * @param options the current options to be used by the XmlObject
     * @return create and popluate the created XmlObject and return it
     */
    public XmlObject parse(SchemaTypeLoader loader, InputStream jiois,
                           SchemaType type, XmlOptions options)
            throws XmlException, IOException {
        // DBAccess is created lazily on first parse and then reused for every later call on this
        // hook.
        if (dba == null) {
            dba = new DBAccess();
        }
        log.debug("DBHook - parse...");
        myLoader = loader;
        myType = type;
        myOptions = options;

        try {
            // here we try/catch all db exceptions
            // the idea is to catch all db exceptions and throw one xml exception
            // instead
            // simpler error handling this way 

            // empty string means the whole approach was useless. parsing failed!
            // The stream's content is stored under the name DOCUMENT_SOURCE_NAME gives.
            String resInit = dba.initResources(myOptions, jiois);
            // Compared by reference, so only the same interned empty-string instance triggers this
            // branch; in that case the caller gets null, not an exception.
            if (resInit == "")
                return null;  // no drama; all done elsewhere!

            // each ZObject sets up itself
            // we have to know the real SchemaType of the ZObject although
            // the input and hte SchmeType can be different. in case of
            // error (invalid xml!) we are better of qualifying it as below!!!
            Zobj zobj = new Zobj(this, resInit, myType.getFullJavaImplName(), type);
            return zobj.getXmlObject();
        }
        catch (Exception e) {
            // lots of drama. :))
            log.warn("DBHook - parse problem!", e);
            // Any failure, database or otherwise, is logged and wrapped in a single XmlException,
            // so callers handle one exception type.
            throw new XmlException(e);
        }
    }

    /**
     * This method parses the input from a FileOpener
     *
     * @param loader  the current SchemaTypeLoader.
     * @param fa      the FileOpener
     * @param type    the current SchemaType
     * @param options the current options to be used by the XmlObject
     * @return create and popluate the created XmlObject and return it
     */
    public XmlObject parse(SchemaTypeLoader loader, FileOpener fa,
                           SchemaType type, XmlOptions options)
            throws XmlException, IOException {
        if (dba == null) {
            dba = new DBAccess();
        }
        log.debug("DBHook - parse...[InputStream!]");
        myLoader = loader;
        myType = type;
        myOptions = options;

        try {
            // here we try/catch all db exceptions
            // the idea is to catch all db exceptions and throw one xml exception
            // instead

            // simpler error handling this way
            // empty string means the whole approach was useless. parsing failed!!!
            String resInit = dba.initResourcesFromStream(fa);
            // Reference comparison again; a null result is not caught here and reaches the Zobj
            // constructor.
            if (resInit == "")
                return null;
            // each ZObject sets up itself!!!
            // we have to know the real SchemaType of the ZObject!
            // although input and the SchemeType can be different
            // in case of error (invalid XML!) we are better off determining
            // the SchemeType this way!
            Zobj zobj = new Zobj(this, resInit, myType.getFullJavaImplName(), type);

            return zobj.getXmlObject();
        }
        catch (Exception e) {
            // lots of drama. :))
            log.warn("DBHook - parse problem!", e);
            throw new XmlException(e);
        }
    }

    //======================================================================================

    /**
     * This method sets up a new XmlSaxHandler.
     * This is not implemented for this special DB hooking port!
     * NOT SUPPORTED WITH DBMODE. YET? ;-)
     *
     * @param type     the current SchemaType this XmlObject processes
     * @param options  the current options the XmlObject has
     * @param loader   the current SchemaTypeLoader
     * @return the newest XmlSharHandler
     */
    public XmlSaxHandler newXmlSaxHandler(SchemaTypeLoader loader, SchemaType type, XmlOptions options) {
        // All other input forms are refused in DB mode: each logs a warning and throws
        // UnsupportedOperationException instead of returning null.
        log.warn("Not Supported with DBMode!");
        throw new UnsupportedOperationException("Not Supported with DBMode!");
    }

    /**
     * This method parses the current input from an String
     * This is not implemented for this special DB hooking port!
     * NOT SUPPORTED WITH DBMODE. YET? ;-)
     *
     * @param loader the current SchemaTypeLoader
     * @param xmlText the String to be parsed
     * @param type    the current SchemaType
     * @param options the current options to be used by the XmlObject
     * @return the newest parsed XmlObject
     */
    public XmlObject parse(SchemaTypeLoader loader, String xmlText, SchemaType type, XmlOptions options) throws XmlException {
        log.warn("Not Supported with DBMode!");
        throw new UnsupportedOperationException("Not Supported with DBMode");
    }

    /**
     * This method parsed the current input from an XMLStreamReader
     * This is not implemented for this special DB hooking port!
     * NOT SUPPORTED WITH DBMODE. YET? ;-)
     *
     * @param loader  the current SchemaTypeLoader.
     * @param xsr     the XMLStramReader
     * @param type    the current SchemaType
     * @param options the current options to be used by the XmlObject
     * @return the newest parsed XmlObject
     */
    public XmlObject parse(SchemaTypeLoader loader, XMLStreamReader xsr, SchemaType type, XmlOptions options) throws XmlException {
        log.warn("Not Supported with DBMode!");
        throw new UnsupportedOperationException("Not Supported with DBMode");
    }

    /**
     * This method parses the current input from an Reader.
     * This is not implemented for this special DB hooking port!
     * NOT SUPPORTED WITH DBMODE. YET? ;-)
     *
     * @param loader  the current SchemaTypeLoader.
     * @param jior    the Reader object
     * @param type    the current SchemaType
     * @param options the current options to be used by the XmlObject
     * @return the newest parsed XmlObject
     * @throws XmlException
     * @throws IOException
     */
    public XmlObject parse(SchemaTypeLoader loader, Reader jior, SchemaType type, XmlOptions options) throws XmlException, IOException {
        log.warn("Not Supported with DBMode!");
        throw new UnsupportedOperationException("Not Supported with DBMode");
    }

    /**
     * This method parses the current input from an Node Object
     * This is not implemented for this special DB hooking port!
     * NOT SUPPORTED WITH DBMODE. YET? ;-)
     *
     * @param loader  the current SchemaTypeLoader.
     * @param node    the Node object
     * @param type    the current SchemaType
     * @param options the current options to be used by the XmlObject
     * @return the newest parsed XmlObject
     * @throws XmlException
     */
    public XmlObject parse(SchemaTypeLoader loader, Node node, SchemaType type, XmlOptions options) throws XmlException {
        log.warn("Not Supported with DBMode!");
        throw new UnsupportedOperationException("Not Supported with DBMode!");
    }

    /**
     * This method parses the current input from an XMLInputStream
     * This is not implemented for this special DB hooking port!
     * NOT SUPPORTED WITH DBMODE. YET? ;-)
     *
     * @param loader  the current SchemaTypeLoader.
     * @param xis     the XMLInputStream
     * @param type    the current SchemaType
     * @param options the current options to be used by the XmlObject
     * @return the newest parsed XmlObject
     * @throws XmlException
     */
    public XmlObject parse(SchemaTypeLoader loader, XMLInputStream xis, SchemaType type, XmlOptions options) throws XmlException, XMLStreamException {
        log.warn("Not Supported with DBMode!");
        throw new UnsupportedOperationException("XMLInputStream not supported with DBMode!");
    }

    /**
     * This method parses the current an existing DOMImplementation object
     * This is not implemented for this special DB hooking port!
     * NOT SUPPORTED WITH DBMODE. YET? ;-)
     *
     * @param loader  the current SchemaTypeLoader.
     * @param options the current options to be used by the DOMImplementation
     * @return the newest parsed DOMImplementation
     */
    public DOMImplementation newDomImplementation(SchemaTypeLoader loader, XmlOptions options) {
        log.warn("DOMImplementation not supported with DBMODE!");
        throw new UnsupportedOperationException();
    }

    /**
     * Left empty; entering and leaving the hook do no locking or other work here.
     */
    public void enter() {
    }

    public void exit() {
    }

    //======================================================================================


    // === get, set ================
    public SchemaType getMyType() {
        return myType;
    }

    public void setMyType(SchemaType myType) {
        this.myType = myType;
    }

    /**
     * Lazily creates DBAccess, just as the parse methods do, so this getter never returns null.
     */
    public DBAccess getDba() {
        if (this.dba == null)
            this.dba = new DBAccess();
        return dba;
    }

    public void setDba(DBAccess dba) {
        this.dba = dba;
    }


    public SchemaTypeLoader getMyLoader() {
        return myLoader;
    }

    public void setMyLoader(SchemaTypeLoader myLoader) {
        this.myLoader = myLoader;
    }

    public XmlOptions getMyOptions() {
        return myOptions;
    }

    public void setMyOptions(XmlOptions myOptions) {
        this.myOptions = myOptions;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public void setSelected(Selections selected) {
        this.selected = selected;
    }

    public Selections getSelected() {
        // Made on first use and kept, so the selections of the cursors of this hook last.
        if (this.selected != null) {
            return this.selected;
        }
        else
            return this.selected = new Selections();
    }

    public ObjectsInMemory getObjectsInMemory() {
        return this.objectInMemory;
    }

    public void setObjectInMemory(ObjectsInMemory objectInMemory) {
        this.objectInMemory = objectInMemory;
    }

    public ObjectsInMemory getObjectsInMemoryNew() {
        return objectInMemoryNew;
    }

    public void setObjectsInMemoryNew(ObjectsInMemory objectInMemoryNew) {
        this.objectInMemoryNew = objectInMemoryNew;
    }

//=====================================================================================================

    public static String IDArrayToString(int[] idArray) {
        // Joins the parts with dots, e.g. {1,4,2} gives "1.4.2". An empty array makes substring(0,
        // -1) throw, and a null array throws too.
        String idString = "";
        for (int i = 0; i < idArray.length; i++) {
            idString += idArray[i] + ".";
        }
        return idString.substring(0, idString.length() - 1);
    }

    public static int[] IDStringToArray(String idString) {
        // The inverse of IDArrayToString: "1.4.2" gives {1,4,2}. Any part that is not a number
        // makes parseInt throw NumberFormatException.
        String[] parts = idString.split("\\.");
        int[] idArray = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            idArray[i] = Integer.parseInt(parts[i]);
        }
        return idArray;
    }

}
