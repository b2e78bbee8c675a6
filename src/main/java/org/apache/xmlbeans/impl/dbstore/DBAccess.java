package org.apache.xmlbeans.impl.dbstore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.QNameSet;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlCursor.TokenType;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.util.FileOpener;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.CompiledExpression;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XMLResource;
import org.xmldb.api.modules.XQueryService;

/**
 * uses dbxmlbeans which uses org.xmlDB (org.xmlDB uses the Driver for eXist-DB)
 * 
 * Zobj uses this class as a connector to a DB
*/
public class DBAccess extends DBConstants
{
    private boolean embeddedMode;
    
    private String existURI;
    private Logger log = Logger.getLogger(getClass());
    
/*
 * Konstruktor: Init database connect
 */
    public DBAccess() 
    {
        // Any DBMODETYPE other than "embedded", ignoring case, selects standalone mode.
        if (!DBMODETYPE.equalsIgnoreCase("embedded"))
        {
            log.info("(Standalone-Mode)");
            embeddedMode = false; 
            existURI = EXISTURISTANDALONE;
        }
        else
        {
            log.info("(Embedded-Mode)");
            embeddedMode = true; 
            existURI = EXISTURIEMBEDDED;
        }
        try
        {
            // Connection failures are only logged, so the object is still built and later queries
            // fail one by one.
            connectToDB();
            log.info("Test-Connection to DB successful!");
        }
        catch(Exception e)
        {
			log.error("Problems with DB: ", e);
			log.debug("Problems with DB: ", e);
        }
    }
    
    //-----------------------------------------------------------------------------
    // Methoden to start Query - extends usage of queryService of DB
    //-----------------------------------------------------------------------------    

    /**
     * 
     * @param uri
     * @param xquery
     * @return true if result is empty.
     */
    public boolean exec_IsResultEmtpy(String uri, String xquery)
    {
        log.fatal("!!!! Zobj exec_IsresultEmpty used!!!!! Wrong col.");
        try
        {
            // The collection is the URI up to and including its last "/". Example:
            // "/db/work/a.xml" gives "/db/work/".
            Collection col = getCol(uri.substring(0, uri.lastIndexOf("/")+1), false);           
            ResourceSet result = executeXQuery(col, xquery);
            // the size: the content of an attribute can not be read
            if(result.getSize() == 0)
                return true;
            return false;
        }
        catch(Exception e)
        {
            // An error is reported as an empty result.
            log.debug("Zobj, isResultEmpty!", e);
            return true;
        }
    }
    
    /**
     * Use this method to extract the result of a DB query.
     * @param uri
     * @param xquery
     * @return null if there is an error
     *         empty if query results in nothing
     *         just the result if there is only one result
     *         if query has more than one result:    
     *               if onlyFirstResult set to true -> only first result is returned 
     *               else all results divided with a new line.
     * @param variables name and value of each external variable of the query
     */
    public String exec_GetCompleteResult(String uri, String xquery, boolean onlyFirstResult, Object... variables)
    {
        try
        {
            Collection col = getCol(uri.substring(0, uri.lastIndexOf("/")+1), false);
            
            //check if query would result in nothing
            ResourceSet result = executeXQuery(col, xquery, variables);           
            // Only the first resource is tested for empty content; if it is empty, later resources
            // are never read and "" is returned.
            if(result.getSize() == 0 || result.getResource(0).getContent().toString().equals(""))
            {
                return "";
            }
            else
            {
                String res= ""; 
                ResourceIterator i = result.getIterator();
                // Results are joined in order with a newline between them. Example: "a", "b", "c"
                // gives "a\nb\nc"; with onlyFirstResult set, the result is "a".
                while (i.hasMoreResources())
                {
                    if(res.equals(""))
                    {
                        res = i.nextResource().getContent().toString();
                        if(onlyFirstResult)
                            return res;
                    }
                    else
                        res = res + "\n" + i.nextResource().getContent().toString();
                }
                return res;
            }
        }
        catch(Exception e)
        {
        	// Any failure, including a null result set, ends here as null, unlike "" for an empty
        	// result.
        	log.debug("DBAccess-getString_AllResults - empty!");
            return null;
        }
    }
    /**
     *
     * @param uri
     * @param xquery
     * @return null or if the query results in something the first result of the query 
     * @see exec_GetCompleteResult which returns all results of the query
     */
    public String exec_GetFirstResult(String uri, String xquery, Object... variables)
    {
        return exec_GetCompleteResult(uri, xquery, true, variables);
    }

    /**
     * execute a query and returns the result
     * @param col DBCollection on which the query should be executed
     * @param xquery 
     * @param variables name and value of each external variable of the query
     * @return the result, or null if the query failed
     */
    public ResourceSet executeXQuery(Collection col, String xquery, Object... variables)
    {
        try
        {
            XQueryService service = getService(col);
            // The variables come in pairs, name then value, so the length must be even; an odd
            // count throws here and the method returns null. Example: ("uri", u, "id", "1.3")
            // declares $uri and $id.
            for (int v = 0; v < variables.length; v += 2)
                // eXist expands character references in a string's value, so its & are escaped
                service.declareVariable((String) variables[v], variables[v + 1] instanceof String ? ((String) variables[v + 1]).replace("&", "&amp;") : variables[v + 1]);
            CompiledExpression compiled = service.compile(xquery);
            return service.execute(compiled);
        }
        catch(Exception e)
        {
            // Any failure, in the service, the compile or the run, gives null rather than an
            // exception. Callers that call getSize() on the result then fail inside their own
            // catch.
            return null;
        }
    }


    //-----------------------------------------------------------------------------
    // Methoden for Dummy
    //-----------------------------------------------------------------------------
   /**
    * Creates the Dummy-File if it does not exist and writes a provided element.
    * @return UID of SchemaType which was added (not its value!!)
    */
    public String writeToDummy(SchemaType schemaType)
    {
        try{
            Collection col = getCol(DUMMYCOLLECTIONNAME, false);
            // The dummy file is copied from DUMMYFOLDER only when it is absent; later calls append
            // to the stored copy.
            if(col.getResource(DUMMYFILENAME)== null)
            {
                XMLResource document = (XMLResource) col.createResource(DUMMYFILENAME, "XMLResource");
                File f = new File(DUMMYFOLDER, DUMMYFILENAME);
                document.setContent(f);
                col.storeResource(document);
            }
            String xquery = "update insert <" + schemaType.getName() + "/>" +
                " into doc(\"" + DUMMYCOLLECTIONNAME + DUMMYFILENAME + "\")/dummy";
            XQueryService service = (XQueryService) col.getService("XQueryService", "1.0");
            service.setProperty("indent", "yes"); 
            service.setProperty("encoding", "UTF-8");
            CompiledExpression compiled = service.compile(xquery);
            service.execute(compiled);
            //return complete Child-Path
            xquery = "util:node-id(doc(\"" + DUMMYCOLLECTIONNAME + DUMMYFILENAME+"\")/dummy/" + schemaType.getName() + "[last()])";
            CompiledExpression compiledRead = service.compile(xquery);
            ResourceSet result = service.execute(compiledRead);
            return result.getResource(0).getContent().toString();
        }
        catch(Exception e)
        {System.out.println("Dummy-Error: " + e.getMessage());return "";}
    }
    
    //-----------------------------------------------------------------------------
    // Methods for support of Zobjects
    //-----------------------------------------------------------------------------
    /**
     * Stores a new Dummy-Document in the dummy collection.
     * @return URI of the Dummy-Document
     */
    public String writeDummyDoc(SchemaType schemaType)
    {
        try{
            Collection col = getCol(DUMMYCOLLECTIONNAME, false);
            String dummyDocName="";
            // Names are tried in order from dummy_0.xml to dummy_99.xml, and the first one not yet
            // in the collection is used.
            for(int i=0;i< 100;i++)
                if(col.getResource("dummy_" + i + ".xml")== null)
                {
                    dummyDocName = "dummy_" + i + ".xml";
                    break;
                }
            XMLResource document = (XMLResource) col.createResource(dummyDocName, "XMLResource");
            File f = new File(DUMMYFOLDER, DUMMYDOCFILENAME);
            document.setContent(f);
            col.storeResource(document);

            return DUMMYCOLLECTIONNAME + dummyDocName;
        }
        catch(Exception e)
        {System.out.println("Dummy-Error: " + e.getMessage());return "";}
    }
    
    /**
     * Adds new children element to an existing parent.
     * @param parent an existing object
     * @param name QName of new child element
     * @return UID of new inserted SchemaType element (not its value!!). String containing the ID in format 0-2-12-... (IDArrayToString)
     */
    public String addElement(Zobj parent, QName name)
    {
        //Child of the file
        if(parent.getMyDBHook().getObjectsInMemory().comparator().compare(parent.getMyID(), new int[] {0})==0)
        {
            // A parent ID of {0} is the document node. Its existing ODX root element is reused and
            // emptied of children and attributes, instead of a second root element being inserted.
            try{
                String xquery = "util:node-id(doc(\"" + parent.getMyURI() + "\")/ODX)";
                Collection col = getCol(parent.getMyURI().substring(0, parent.getMyURI().lastIndexOf("/")+1), false);
                XQueryService service = getService(col);
                CompiledExpression compiled = service.compile(xquery);
                ResourceSet result = service.execute(compiled);
                String id = result.getResource(0).getContent().toString();
                System.out.println("Kind 0: "+getChildByIndexID(parent.getMyURI(), IDArrayToString(parent.getMyID()),1));
                deleteAllChildNodes(parent.getMyURI(), id);
                deleteAllAttributesFromNode(parent.getMyURI(), id);
                return id;
            }catch(Exception e)
                {System.out.println("Error: add Element(Zobj) "+ e.getMessage());return "";}
        }
        //all other cases
        else{
        try
        {
            // The new empty element is inserted into the parent, and the read below takes it back
            // as the last child of that name with [last()].
            String xquery = "update insert <" + name + "/>" +
                " into doc(\"" + parent.getMyURI()
                +"\")/util:node-by-id(doc(\"" + parent.getMyURI() + "\"), \"" + IDArrayToString(parent.getMyID()) +"\")";            Collection col = getCol(parent.getMyURI().substring(0, parent.getMyURI().lastIndexOf("/")+1), false);
            XQueryService service = getService(col);
            CompiledExpression compiled = service.compile(xquery);
            service.execute(compiled);
            //return complete Child-Path
            xquery = "util:node-id(/util:node-by-id(doc(\"" + parent.getMyURI() 
            + "\"), \"" + IDArrayToString(parent.getMyID()) + "\")/" 
            +name+ "[last()]" + ")";
            CompiledExpression compiledRead = service.compile(xquery);
            ResourceSet result = service.execute(compiledRead);
            return result.getResource(0).getContent().toString();
        }
        catch(Exception e)
        {System.out.println("Error: add Element(Zobj) "+e.getMessage());return "";}
        }
    }

    /**
     * Find a new child element and returns the UID. State - is not finished - just for free-searching!
     * @param name the wanted element
     * @param option search mode - 0 searches the direct children
     * @param parent the parent of the search 
     * @param i if more than one child with this name exists (return the i-th one) - beginning with 0!
     * @return  empty String, if nothing was found or no element exists. String containing the ID in format 0-2-12-... (IDArrayToString)
     */
    public String findElement(QName name, int option, Zobj parent, int i)
    {
        String id ="";
        switch(option)
        {
            case 0:
            {
                log.debug("Find element with the name " + name.toString() + " in the direct childs of " + IDArrayToString(parent.getMyID()));
                try{
                    String xquery;
                    if(IDArrayToString(parent.getMyID()).equals("0"))
                        xquery = "fn:name(util:node-by-id(doc(\"" + parent.getMyURI() 
                        + "\"), \"" + IDArrayToString(parent.getMyID()) + "\"))"; 
                    else
                        xquery = "for $i in util:node-by-id(doc(\"" + parent.getMyURI()
                        +"\"), \"" + IDArrayToString(parent.getMyID())
                        +"\")/* return fn:name($i)"; 
                    Collection col = getCol(parent.getMyURI().substring(0, parent.getMyURI().lastIndexOf("/")+1), false);
                    XQueryService service = getService(col);            
                    CompiledExpression compiled = service.compile(xquery);
                    ResourceSet result = service.execute(compiled);
                    int k=0;
                    for (int j=0;j<result.getSize();j++)
                    {
                        String childName = result.getResource(j).getContent().toString();
                        if (childName.compareToIgnoreCase(name.toString())==0)
                        {
                            log.debug("Elements exist already in DB, as child!");
                            //if requested one is found
                            if(k==i)
                            {
                                try{           
                                    String idD = IDArrayToString(parent.getMyID());
                                    if(idD.equals("0"))
                                        xquery = "util:node-id(doc(\"" 
                                        + parent.getMyURI() + "\")/*[fn:name(.) = " + "\"" + childName + "\"])";           
                                    else
                                        xquery = "util:node-id(util:node-by-id(doc(\"" 
                                        + parent.getMyURI() + "\"), \""+IDArrayToString(parent.getMyID()) +"\")/*[fn:name(.) = " + "\"" + childName + "\"][" + (k+1) + "])";
                                    CompiledExpression compiledInner = service.compile(xquery);
                                    ResourceSet resultInner = service.execute(compiledInner);
                                    return resultInner.getResource(0).getContent().toString();
                                }catch(Exception e){System.out.println("Error DBSeetings.findElement "+ e.getMessage());}
                            }
                            k++;
                        }    
                    }
                }catch(Exception e)
                {log.debug("FindElement(Zobj) ", e);}
            }
            // case 0 falls through into the empty default. Every path that finds nothing ends with
            // id still "".
            default:
            {
                        
            }
        }
        return id;
    }

    /**
     * Searches the direct children of parent for an element whose name is in the QName-Set. 
     * @param names QName-Set
     * @param option search-option on how to find the child (0: direct children)
     * @param parent in which element we search
     * @param i number of the wanted matching child, beginning with 0
     * @return Array {ID of the element, QName of the element}, or null if nothing was found
     */
    public Object[] findElements(QNameSet names, int option, Zobj parent, int i)
    {
        switch(option)
        {        
            case 0:
                try{
                    String xquery = "/util:node-by-id(doc(\"" + parent.getMyURI() 
                    + "\"), \"" + IDArrayToString(parent.getMyID()) + "\")/*/fn:name(.)"; 
                    Collection col = getCol(parent.getMyURI().substring(0, parent.getMyURI().lastIndexOf("/")+1), false);
                    XQueryService service = getService(col);
                    CompiledExpression compiled = service.compile(xquery);
                    ResourceSet result = service.execute(compiled);
                    int k=0;
                    for (int j=0;j<result.getSize();j++)
                    {
                        String childName = result.getResource(j).getContent().toString();
                        //hier arrayfor gemacht, dass der erste befund genommen wird
                        boolean matched = false;
                        QName name = null;
                        // Only the names listed explicitly in the set are tried. They are compared
                        // case-insensitively by local part, and the first listed name that matches
                        // is the one returned in the second slot.
                        Iterator iter = names.includedQNamesInExcludedURIs().iterator();
                        while(iter.hasNext())
                        {
                            name = (QName)iter.next();
                            if (childName.compareToIgnoreCase(name.getLocalPart())==0)
                            {
                                matched = true;
                                break;
                            }
                        }
                        if (matched)
                        {
                            System.out.println("Treffer, objekt gibt scho " + i);
                            //if requested one is found
                            if(k==i)
                            {
                                try{    
                                    // the j-th child is the match
                                    xquery = "declare variable $position external; util:node-id(util:node-by-id(doc(\"" 
                                        + parent.getMyURI() + "\"), \""+IDArrayToString(parent.getMyID())+"\")/*[$position])";           
                                    // j counts every child, while k counts only the matches, so
                                    // the position comes from j. XPath positions start at 1: j = 2
                                    // selects the third child.
                                    service.declareVariable("position", new Integer(j + 1));
                                    CompiledExpression compiledInner = service.compile(xquery);
                                    ResourceSet resultInner = service.execute(compiledInner);
                                    Object[] resultObjArr = new Object[2];
                                    resultObjArr[0]=resultInner.getResource(0).getContent().toString();
                                    resultObjArr[1]=name;
                                    return resultObjArr;
                                }catch(Exception e){System.out.println("Error DBSeetings.findElement "+ e.getMessage());}
                            }
                            k++;
                        }    
                    }
                }catch(Exception e)
                {System.out.println("Error: findElement(Zobj) "+ e.getMessage());}
            // case 0 falls through here, so a miss or a caught error in it returns null.
            default:{}
        }
        return null;
    }

    public boolean hasChildren(Zobj me)
    {
        return hasChildren(me.getMyURI(), IDArrayToString(me.getMyID()));
    }
    
    /**
     * Finds out if the element has children
     * @param uri
     * @param id
     * @return true, if there is at least one child.
     */
    public boolean hasChildren(String uri, String id)
    {
        try
        {
            // The ID "0" stands for the document node, which is addressed with doc() directly
            // instead of through node-by-id.
            String xquery = (id.equals("0") ? "doc(\"" + uri + "\")" : "/util:node-by-id(doc(\"" + uri + "\"), \"" + 
            id +"\")") + "/*"; 
            Collection col = getCol(uri.substring(0, uri.lastIndexOf("/")+1), false);
            XQueryService service = getService(col);
            CompiledExpression compiled = service.compile(xquery);
            ResourceSet result = service.execute(compiled);
            if(result.getSize()!=0)
                return true;
            return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }
    
    /**
     * remove an element of an DB-Document.
     * @param me
     */
    public void deleteElement(Zobj me)
    {
        deleteElement(me.getMyURI(), IDArrayToString(me.getMyID()));
    }
    
    /**
     * remove an element of an DB-Document.
     * @param uri
     * @param id
     */
    public void deleteElement(String uri, String id)
    {
        try
        {
            String xquery 
                = "update delete util:node-by-id(doc(\"" + uri + "\"), \"" + id + "\")";            
            Collection col = getCol(uri.substring(0, uri.lastIndexOf("/")+1), false);
            XQueryService service = getService(col);
            CompiledExpression compiled = service.compile(xquery);
            service.execute(compiled);
            System.out.println("Deleted!");
        }
        catch(Exception e)
        {System.out.println("Error while deleting!!!");}
    }

    /**
     * Opens a DB-Collection
     * 1) Creates the work-Collection anew
     * 2) use the database-File
     * @param options need the value DOCUMENT_SOURCE_NAME (FileNotFoundException if missing)
     * @param in the content of the document
     * @return URI of the stored document
     */    
    public String initResources(XmlOptions options, InputStream in) throws FileNotFoundException
    {
        // check for source
            if (options.get("DOCUMENT_SOURCE_NAME") == null)
            {
                throw new FileNotFoundException("File not found");
            }
        // The value is taken through toString(), so any object type works as long as its text is a
        // URI.
        String resource = options.get("DOCUMENT_SOURCE_NAME").toString(); 
        try{
            Collection col = getCol(WORKCOLLECTIONNAME, true);
            return importResource(resource, in, col);
        }
        catch(Exception e)
        {System.out.println("initRessources: " + e.getMessage());return "";}
    }
    
    /**
     * Opens a DB-Collection
     * 1) Creates the work-Collection anew
     * 2) use the database-File
     * @param fa FileOpener for Stream 
     */   
    public String initResourcesFromStream(FileOpener fa) throws FileNotFoundException
    {
        if (fa == null)
            throw new FileNotFoundException("No Stream found");

        try
        {
            Collection col = getCol(WORKCOLLECTIONNAME, true);
            return importResourceFromStream(fa, col);
        }
        catch(Exception e)
        {
            System.out.println("initRessources: " + e.getMessage());
            return "";
        }
    }
    /**
     * 
     * @param colName
     * @param del if true delete collection if exists        
     * @return
     * @throws Exception
     */
    Collection getCol(String colName, boolean del) throws Exception
    {
        //get Collection colName
        Collection c = DatabaseManager.getCollection(existURI + colName, EXISTUSER, EXISTPASSWORD);
        //if needed delete col
        if(c!= null && del )
        {
            // With del set, an existing collection is removed and then created again below, so it
            // comes back empty. initResources relies on this to start each import with a fresh
            // work collection.
            deleteCol(c);
            c=null;
        }
        //if col not exist, create it
        if(c== null )
        {
            Collection root = DatabaseManager.getCollection(existURI + "/db", EXISTUSER, EXISTPASSWORD);
            CollectionManagementService mgtService = (CollectionManagementService) root.getService("CollectionManagementService", "1.0");
            // colName must start with "/db/", because the new collection is created relative to
            // /db. Example: "/db/work/" creates "work/". A shorter name throws
            // StringIndexOutOfBoundsException.
            c = mgtService.createCollection(colName.substring("/db/".length()));            
        }
        if(c==null)
            log.info("Connection to DB failed!");
        else
            log.info("Connection to DB successfull!");
        return c;
    }
    
    void deleteCol(Collection c)
    {
        try
        {
            CollectionManagementService mgtService = (CollectionManagementService) c.getService("CollectionManagementService", "1.0");            
            mgtService.removeCollection(c.getName());
        }
        catch(Exception e)
        {}
        
    }
    
    XQueryService getService(Collection c)
    {
        try
        {
            XQueryService xService = (XQueryService) c.getService("XQueryService", "1.0");
            // These output properties apply to every result serialized by this service, so element
            // results come back indented.
            xService.setProperty("indent", "yes"); 
            xService.setProperty("encoding", "UTF-8");
            return xService;
        }
        catch(Exception e)
        {return null;}
    }
    
    public String getDummyFileUri()
    {
        // Nothing is inserted between the two parts, so DUMMYCOLLECTIONNAME carries its own
        // trailing separator; writeToDummy and writeDummyDoc build paths the same way.
        return DUMMYCOLLECTIONNAME+DUMMYFILENAME;
    }

    public void connectToDB() throws Exception
    {      
        //class which is necessary to initialize the Driver
        Class cl = Class.forName(EXISTDRIVER);
        // The driver instance must be configured before registerDatabase, and registered before
        // any DatabaseManager.getCollection call can resolve existURI.
        Database database = (Database) cl.newInstance();
        //property for the embedded-Version with conf.xml
        if (embeddedMode)
        {
            // In embedded mode the database is started in-process from EXISTCONFIGURATION and
            // created if it does not exist yet.
            database.setProperty("create-database","true");
            database.setProperty("configuration", EXISTCONFIGURATION);
        }
        DatabaseManager.registerDatabase(database);
        //test connection
        try
        {
            // The connection is tested by fetching /db/; a null collection is turned into an
            // exception.
            Collection col = getCol("/db/", false);
            if (col == null)
                throw new Exception("Problems to connect with DB!");
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
            throw e;
        }
    }

    
    /**
     * import Resource
     * 
     * @param fileName names the document
     * @param in the content of the document
     * @param col
     * @return String the URI of the stored document (collection name + "/" + file name)
     */
    private String importResource(String fileName, InputStream in, Collection col) 
    {
        try 
        {
            //File Erzeugen
            URI u = new URI(fileName);
            // new File(URI) accepts only an absolute file: URI, so DOCUMENT_SOURCE_NAME must be
            // one; anything else throws and "" is returned. Only the file name is kept, so
            // "file:/tmp/a.xml" is stored as a.xml.
            File f= new File(u);
            //Resource erzeugen                
            XMLResource document = (XMLResource) col.createResource(f.getName(), "XMLResource");
            //setzen des Contents
            document.setContent(read(in));
            log.debug("storing document " + document.getId() + "...");
            //speichern in Col
            col.storeResource(document);
            log.debug("ok.\n");        
            // The returned URI is built as the collection name, "/" and the stored file name.
            return col.getName() + "/" + f.getName();
        }
        catch(Exception e)
        {System.out.println("!!" + e.getMessage());return "";}
    }
    
    /**
     * import Resource
     * 
     * @param fa FileOpener
     * @param col Collection
     * @return String the URI of the stored document (collection name + "/" + name)
     */
    private String importResourceFromStream(FileOpener fa, Collection col)
    {
        try
        {
            //Resource erzeugen                
            XMLResource document = (XMLResource) col.createResource(fa.getName(), "XMLResource");
            //setzen des Contents
            document.setContent(read(fa.getInputStream()));
            log.debug("storing document " + document.getId() + "...");
            //speichern in Col
            col.storeResource(document);
            log.debug("ok.\n");        
            // The resource takes the opener's name unchanged, and the same name ends the returned
            // URI.
            return col.getName() + "/" + fa.getName();
        }
        catch(Exception e)
        {
            System.out.println("!!" + e.getMessage());
            return "";
        }
    }

    /**
     * The whole content of the stream, which is closed, as UTF-8 text.
     */
    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read(buffer) blocks until it has at least one byte, or returns -1 at the end, so > 0
        // stops exactly at end of stream. Example: 10000 bytes arrive as 4096, 4096, 1808.
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        in.close();
        // The bytes are decoded as UTF-8 whatever the document declares.
        return out.toString("UTF-8");
    }

    //-----------------------------------------------------------------------------
    // Methods for getting information-Values out of the DB
    //-----------------------------------------------------------------------------


    /**
     * returns the kind of node of an DB-node.
     * 
     * @param uri
     * @param id
     * @return
     */
    public TokenType getNodeType(String uri, String id)
    {
        TokenType testNodeType = null;
        String xquery;
        try{
            Collection col = getCol(uri.substring(0, uri.lastIndexOf("/")+1), false);
            // ask the DB for the kind of the node
            xquery = "typeswitch(util:node-by-id(doc(\"" + uri + "\"), \"" + id + "\"))"
                     +"   case $a as attribute(*) return \"ATTR\""
                     +"   case $a as element(*) return \"START\""
                     +"   case $a as text() return \"TEXT\""
                     +"   case $a as comment() return \"COMMENT\""
                     +"   case $a as processing-instruction() return \"PROCINST\""
                     +"   case $a as document-node() return \"STARTDOC\""
                     +"   default return \"NONE\"";
            // The strings in the typeswitch are matched case-insensitively against
            // TokenType.toString(). This query never yields NAMESPACE. A failed query leaves null,
            // which differs from NONE for an unmatched node.
            String result = executeXQuery(col, xquery).getResource(0).getContent().toString();        
            if(result.equalsIgnoreCase(TokenType.ATTR.toString()))
                testNodeType = TokenType.ATTR;
            else
                if(result.equalsIgnoreCase(TokenType.COMMENT.toString()))
                    testNodeType = TokenType.COMMENT;
                else
                    if(result.equalsIgnoreCase(TokenType.PROCINST.toString()))
                        testNodeType = TokenType.PROCINST;
                    else
                        if(result.equalsIgnoreCase(TokenType.START.toString()))
                            testNodeType = TokenType.START;
                        else
                            if(result.equalsIgnoreCase(TokenType.STARTDOC.toString()))
                                testNodeType = TokenType.STARTDOC;
                            else
                                if(result.equalsIgnoreCase(TokenType.TEXT.toString()))
                                    testNodeType = TokenType.TEXT;
                                else if(result.equalsIgnoreCase(TokenType.NAMESPACE.toString())){
                                	testNodeType = TokenType.NAMESPACE;
                                }
                                else
                                {
                                    testNodeType = TokenType.NONE;
                                }
        }
        catch(Exception e)
        {
        	log.debug("DBAccess: ", e);
        }
        return testNodeType;
    }

    /**
     * returns the ID of the elements direct parent.
     * 
     * @param uri
     * @param id
     * @return
     */
    public String getParentID(String uri, String id)
    {
        String xquery;
        // parent::* matches only element parents. For the root element the parent is the document
        // node, so the result is "".
        xquery = "util:node-id(util:node-by-id(doc(\"" + uri 
        + "\"), \"" + id  
        + "\")/parent::*)"; 
        return exec_GetFirstResult(uri, xquery);
    }
    
    /**
     * get data of an existing element
     * 
     * @param uri the URI
     * @param idA get the data of this ID
     * @return the data-String
     */
    public String getData(String uri, int[] idA)
    {
        String id = IDArrayToString(idA);  
        String xquery;
        xquery = "data(util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id 
        + "\")))"; 
        return exec_GetFirstResult(uri, xquery);
    }
    
    /**
     * Check if node exists
     * 
     * 
     * @param uri the URI
     * @param id of interesting node
     * @return
     */
    public boolean nodeExists(String uri, String id)
    {
        String xquery;
        xquery = "util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id 
        + "\"))"; 
        // exec_IsResultEmtpy reports true on any error, so a failed query makes the node count as
        // absent.
        return !exec_IsResultEmtpy(uri, xquery);
    }
    
    /**
     * Returns the ID of an existing elements following-sibling-element.
     * 
     * @param uri
     * @param id
     * @return
     */
    public String getFollowingSiblingID(String uri, String id)
    {
        String xquery;
        // no sibling: an empty result, ""
        xquery = "util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id 
        + "\"))/following-sibling::*[1]/util:node-id(.)"; 
        return exec_GetFirstResult(uri, xquery);
                    
    }
    
    /**
     * Returns the ID of an existing elements preceding-sibling-element.
     * 
     * @param uri
     * @param id
     * @return ID of the preceding-sibling-element
     */
    public String getPrecedingSiblingID(String uri, String id)
    {
        String xquery;
        
        // no sibling: an empty result, ""
        xquery = "util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id 
        + "\"))/preceding-sibling::*[1]/util:node-id(.)"; 
        return exec_GetFirstResult(uri, xquery);
    }
    
    /**
     * Returns the ID of the last child of an existing element.
     * @param uri
     * @param id ID of the element
     * @return
     */
    public String getLastChildID(String uri, String id)
    {
        String xquery;
        
        // For "0" the last child of the document is the root element itself.
        xquery = "util:node-id(" + (id.equals("0") ? "doc(\"" + uri + "\")" : "util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id 
        + "\"))") + "/*[last()])";
        return exec_GetFirstResult(uri, xquery);
    }
    
    /**
     * Returns the ID of the first element with a predefined name.
     * @param uri
     * @param id ID of the root node as a String
     * @param name of the wanted element
     * @return
     */
    public String getFirstChildByNameID(String uri, String id, String name)
    {  
        String xquery;
        // no such child: an empty result, ""
        xquery = "util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id 
        + "\"))/" + name + "[1]/util:node-id(.)";
        return exec_GetFirstResult(uri, xquery);
    }
    
    /**
     * @param uri
     * @param id ID of the root node as a String
     * @param index take the index-th element
     * @return
     */
    public String getChildByIndexID(String uri, String id, int index)
    {  
        String xquery;
        // index is an XPath position starting at 1: index 1 is the first child element.
        xquery = "util:node-id(" + (id.equals("0") ? "doc(\"" + uri + "\")" : "util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id 
        + "\"))") + "/*[" + index + "])";
        return exec_GetFirstResult(uri, xquery);
    }
    
    /**
     * gets the ID of the next sibling-element.
     * @param uri
     * @param id
     * @return ID of the sibling-element as a String
     */    
    public String getFollowingSiblingByNameID(String uri, String id, String name)
    {   
        String xquery;
        // no such sibling: an empty result, ""
        xquery = "declare variable $name external; util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id 
        + "\"))/following-sibling::*[name() = $name][1]/util:node-id(.)";
        // The name goes in as an external variable and is compared with name(), which includes any
        // prefix.
        return exec_GetFirstResult(uri, xquery, "name", name);
    }
    
    public String getAttrData(String uri, int[] idA, QName name)
    {
        String id = IDArrayToString(idA);
        String xquery;
        xquery = "data(util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id 
        + "\"))/@" + name.getLocalPart() + ")"; 
        return exec_GetFirstResult(uri, xquery);                    
    }
    
    /**
     * gets the whole DB-Element.
     * 
     * @param uri
     * @param id
     * @return the result-Element
     */
    public String getStandard(String uri, String id)
    {
        String xquery;
        xquery = "util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id + "\"))"; 
        return exec_GetFirstResult(uri, xquery);
    }
    
    public String getLocalName(String uri, String id)
    {
        String xquery;
        xquery = "local-name(util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id + "\")))"; 
        return exec_GetFirstResult(uri, xquery);
    }
    
    public String getSelectQueryID(String uri, String query)
    {
        String xquery;
        // the first match; no match: an empty result, ""
        xquery = "doc(\"" + uri 
        + "\")/(" + query + ")/util:node-id(.)"; 
        return exec_GetFirstResult(uri, xquery);
    }
    
    public String getIDforXPathExp(String uri, String id, String path)
    {
        String xquery;
        // the first match; no match: an empty result, ""
        xquery = "(" + (id.equals("0") ? "doc(\"" + uri + "\")" : "util:node-by-id(doc(\"" + uri 
        + "\"), (\"" + id + "\"))") + "/" + path + ")[1]/util:node-id(.)";         
        return exec_GetFirstResult(uri, xquery);
    }
    
    public String IDArrayToString(int[] idArray)
    {
        return DBHook.IDArrayToString(idArray);
    }
    
    public int[] IDStringToArray(String idString)
    {
        return DBHook.IDStringToArray(idString);
    }
    
    public int countElementsByQName(String uri, String id, QName name)
    {
        String xquery = "count(util:node-by-id(doc(\"" + uri + "\"), (\"" + id + "\"))/*[name() = \"" + name.getLocalPart() + "\"])";
        // count() always yields a number, but a failed query gives null here, and parseInt then
        // throws NumberFormatException to the caller.
        return Integer.parseInt(exec_GetFirstResult(uri, xquery));
    } 
    
    /**
     * * CAN RETURN NULL!
     * Adds a new attribute to the parameter "parent" and returns the newly created attribute.
     * @param parent
     * @param name wanted QName of the attribute
     * @return ID of the attribute
     */
    public String addAttribute(Zobj parent, QName name)
    {
        String xquery = "update insert attribute " + name.getLocalPart() + " { \"" + "" + "\" }" +
            "into util:node-by-id(doc(\"" + parent.getMyURI() + "\"),"
            +" (\"" + parent.getMyIDAsString() + "\"))";
        // The update is run only for its effect; its result is discarded, and the new attribute's
        // ID is read back separately.
        exec_GetFirstResult(parent.getMyURI(), xquery);
        return getIDforXPathExp(parent.getMyURI(), parent.getMyIDAsString(), "@"+name);
    }

    /**
     * deletes all childs of an existing element.
     * @param uri
     * @param id
     */
    public void deleteAllChildNodes(String uri, String id)
    {
        String xquery;
        xquery = "update delete util:node-by-id(doc(\"" + uri + "\"), (\"" + id + "\"))/node()";           
        exec_GetFirstResult(uri, xquery);            
    }
    
    /**
     * deletes all Attributes of an existing element
     * @param uri
     * @param id
     */
    public void deleteAllAttributesFromNode(String uri, String id)
    {
        String xquery;
        xquery = "update delete util:node-by-id(doc(\"" + uri + "\"), \"" + id + "\")/@*";          
        exec_GetFirstResult(uri, xquery);            
    }
    
    private static final String XSI = "declare namespace xsi = \"http://www.w3.org/2001/XMLSchema-instance\"; ";

    /**
     * true when the element has xsi:nil "true" or "1".
     * @param uri
     * @param id
     */
    public boolean isNil(String uri, String id)
    {
        // uri and id are bound as external variables instead of being spliced into the query text.
        String xquery = XSI + "declare variable $uri external; declare variable $id external; "
            + "normalize-space(util:node-by-id(doc($uri), $id)/@xsi:nil) = (\"true\", \"1\")";
        // The boolean comparison is serialized as "true" or "false". A failed query gives null,
        // which also counts as not nil.
        return "true".equals(exec_GetFirstResult(uri, xquery, "uri", uri, "id", id));
    }

    /**
     * sets xsi:nil="true" on the element, or removes it.
     * @param uri
     * @param id
     * @param nil
     */
    public void setNil(String uri, String id, boolean nil)
    {
        // There are three cases. false deletes xsi:nil, which does nothing if it is absent. true
        // with an existing xsi:nil overwrites its value, so "1" becomes "true". Otherwise a new
        // attribute is inserted, so the element never gets a second xsi:nil.
        String xquery = XSI + "declare variable $uri external; declare variable $id external; declare variable $nil external; "
            + "let $node := util:node-by-id(doc($uri), $id) return "
            + "if (not($nil)) then update delete $node/@xsi:nil "
            + "else if ($node/@xsi:nil) then update value $node/@xsi:nil with \"true\" "
            + "else update insert attribute xsi:nil { \"true\" } into $node";
        // nil is passed as a Boolean, not a String, so it skips the & escaping and arrives in the
        // query as a boolean for not($nil).
        exec_GetFirstResult(uri, xquery, "uri", uri, "id", id, "nil", nil);
    }

    /**
     * adds the attributes and children of the element written in xml to an existing element.
     * @param uri
     * @param id
     * @param xml
     */
    public void insertContents(String uri, String id, String xml)
    {
        // $xml must parse to a document with one root element. Only that root's attributes and
        // child nodes are copied, not the root itself. Example: <a x="1"><b/></a> adds x="1" and
        // <b/> to the target.
        String xquery = "declare variable $uri external; declare variable $id external; declare variable $xml external; "
            + "let $node := util:node-by-id(doc($uri), $id), $source := parse-xml($xml)/* return "
            + "update insert $source/(@*, node()) into $node";
        exec_GetFirstResult(uri, xquery, "uri", uri, "id", id, "xml", xml);
    }

    /**
     * returns the complete text of an element-node
     * 
     * @param uri
     * @param id
     * @return
     */
    public String getDescendantText(String uri, String id)
    {   
        String xquery;
        if(id.equals("0"))
            xquery = "doc(\"" + uri + "\")/*";
        else
            xquery = "util:node-by-id(doc(\"" + uri 
            + "\"), \"" + id + "\")/*";       
        return exec_GetCompleteResult(uri, xquery, false);
    }  
    
    /**
     * Finds an attribute of the element with the given id and returns it.
     * Can Return null.
     * @param uri
     * @param id
     * @param name wanted QName of the attribute
     * @return ID of the attribute
     */
    protected String findAttribute(String uri, String id, QName name)
    {
        String xquery;
        if(id.equals("0"))
            xquery = "util:node-id(util:node-by-id(doc(\"" + uri + "\"), \"1\")/@*[name() = \"" + name.getLocalPart() + "\"])";
        else
            xquery = "util:node-id(util:node-by-id(doc(\"" + uri + "\"), \"" + id + "\")/@*[name() = \"" + name.getLocalPart() + "\"])";
        return exec_GetCompleteResult(uri, xquery, false);
    }
    
    /**
     * Change the data of an element, attribute, PI, etc
     * @param uri
     * @param idA
     * @param data
     */
    public void setData(String uri, int[] idA, String data)
    {
        String id = IDArrayToString(idA);
        // escape the value so it stays inside the XQuery string literal
        String escapedData = data == null ? null : data.replace("&", "&amp;").replace("\"", "&quot;");
        String xquery = "update value util:node-by-id(doc(\"" + uri + "\"), \""+ id + "\") with \"" + escapedData + "\"";
        exec_GetFirstResult(uri, xquery);                
    }    
}
