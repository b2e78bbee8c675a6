/*
 * Zobj is an XmlBeans TypeStore whose node data lives in a database reached through DBAccess, with
 * each node identified by a document URI plus an int-array node ID. Its constructors cover four
 * cases: a new standalone object, a new child element or attribute, a wrapper around an already
 * stored node, and a parse root. Reads and writes such as text, nil, attributes and child lookups
 * are forwarded to dba with myURI and the ID. The attached TypeStoreUser (the XmlObject) is either
 * built when the object is constructed or derived lazily by getUser from the parent chain.
 */
package org.apache.xmlbeans.impl.dbstore;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.QNameSet;
import org.apache.xmlbeans.SchemaField;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlFactoryHook;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.common.ValidatorListener;
import org.apache.xmlbeans.impl.common.XmlLocale;
import org.apache.xmlbeans.impl.observer.BeansObservableImpl;
import org.apache.xmlbeans.impl.values.TypeStore;
import org.apache.xmlbeans.impl.values.TypeStoreUser;
import org.apache.xmlbeans.impl.values.TypeStoreUserFactory;
import org.apache.xmlbeans.impl.values.TypeStoreVisitor;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

public class Zobj extends BeansObservableImpl implements TypeStore{

    private static Logger log = Logger.getLogger(Zobj.class);

	/**
	 * Document URI in the database; a child built through the (hook, qname, kind, parent)
	 * constructor copies it from its parent.
	 */
	private String myURI;
	/**
	 * Node ID as an int array, converted to and from its string form through the DBHook helpers;
	 * the ID {0} (string "0") marks the document node.
	 */
	private int[] myID;
	/**
	 * STARTDOC, START or ATTR; decides the attribute or element branch in getUser, is_attribute
	 * and copy_contents_from.
	 */
	private XmlCursor.TokenType myTokenType;
	private DBHook myDBHook;

	/**
	 * Stays null until a constructor or getUser attaches a user; getUser caches it here.
	 */
	private TypeStoreUser myTypeStoreUser;

	/**
	 * Used by getUser to derive this node's user from the parent's user; null for the standalone
	 * and parse-root constructors.
	 */
	private Zobj parent;
	private QName qName;
	
	private DBAccess dba;
	

	/**
	 * With a DOCUMENT_TYPE option, only the user is built and the constructor returns, leaving
	 * URI, ID and token kind unset and nothing registered. Otherwise the user is built from the
	 * hook's type, a stored dummy node supplies URI and ID, and the object is registered in the
	 * hook's objects-in-memory under its ID.
	 */
	public Zobj (XmlFactoryHook hook) {
		myDBHook = (DBHook) hook;
		if (dba == null) {
			dba = myDBHook.getDba();
		}

		myTypeStoreUser=null;

		SchemaType sType=(SchemaType)myDBHook.getMyOptions().get("DOCUMENT_TYPE");
		if (sType!=null) {
			try {
				@SuppressWarnings("unchecked")
				Class classOfObject=Class.forName(sType.getFullJavaImplName());
				// Implementation classes are built reflectively through their one-argument
				// SchemaType constructor.
				Constructor<?> constrObject=classOfObject.getConstructor(SchemaType.class);
				myTypeStoreUser=(TypeStoreUser)constrObject.newInstance(sType);
			} catch (Exception e) {
				System.out.println("NewIstanceMainError:"+e.getMessage());
			}
			myTypeStoreUser.attach_store(this);
			return;
			
		}
				
		try {
			@SuppressWarnings("unchecked")
			Class classOfObject=Class.forName(myDBHook.getMyType().getFullJavaImplName());
			Constructor<?> constrObject=classOfObject.getConstructor(SchemaType.class);
			try {
			  myTypeStoreUser=(TypeStoreUser)constrObject.newInstance(myDBHook.getMyType());
			} catch (Exception e2) {
				System.out.println("NewInstanceError: "+e2.getMessage());
			}
		} catch (Exception e) {
			System.out.println("NewIstanceMainError:"+e.getMessage());
		}
		myTypeStoreUser.attach_store(this);		
		// Document types map to STARTDOC, attribute types to ATTR, and every other type to START.
		if (myDBHook.getMyType().isDocumentType()) {
            myTokenType =XmlCursor.TokenType.STARTDOC;
        } else {
        	if (myDBHook.getMyType().isAttributeType()) {
            	myTokenType =XmlCursor.TokenType.ATTR;
        	} else {
            	myTokenType =XmlCursor.TokenType.START;
        	}
        }
		if (dba==null) {
			dba=myDBHook.getDba();
		}
		// A document type gets its own stored dummy document, with the root ID "0". Any other type
		// is written into the shared dummy file, and the ID string returned by writeToDummy
		// becomes this node's ID.
		if (myDBHook.getMyType().isDocumentType()) {
			myURI = dba.writeDummyDoc(myDBHook.getMyType());
			setMyIDFromString("0");
		} else {
			// here DOCUMENT_TYPE is undefined
			myURI = dba.getDummyFileUri();
			setMyIDFromString(dba.writeToDummy(myDBHook.getMyType()));
		}
		// tobedone: Problem: neue, nichtgespeicherte Objekte; dummyFileUri
		System.out.println("zobjA: "+myURI+"_"+myID);
		//After obtaining myURI&myID, register obj to objsInMem!
		myDBHook.getObjectsInMemory().register(this.getMyID(),this);
	}
	

	
	/**
	 * Creates and stores a new child under parent, inheriting its URI. An attribute is stored with
	 * dba.addAttribute, and its user is left to a later getUser call. An element first derives its
	 * user from the parent's user and is then stored with dba.addElement; the returned ID string
	 * becomes myID.
	 */
	public Zobj (XmlFactoryHook hook, QName qname, XmlCursor.TokenType kind, Zobj parent) {
		myDBHook = (DBHook) hook;
		qName=qname;
		myTokenType=kind;
		this.parent=parent;
		myURI=parent.getMyURI();
		if (dba==null) {
			dba=myDBHook.getDba();
		}
		log.debug("Zobj - creating addElement/addAttribute");
		if (myTokenType==XmlCursor.TokenType.ATTR)
		{
		  setMyIDFromString(dba.addAttribute(parent,qname));
		} 
		else
		{
		  //TODO myTypeStoreUser bestimmen
		  getUser();
		  setMyIDFromString(dba.addElement(parent, qname));
		}
	}
	
	

	
	/**
	 * Wraps a node that already exists in the database. The ID {0} is taken as the document start;
	 * any other ID has its kind read from the database. getUser then builds the user through the
	 * parent chain, starting from a NO_TYPE user when parent is null.
	 */
	public Zobj (XmlFactoryHook hook, String uri, int[] id, QName qname, Zobj parent) {
		myDBHook = (DBHook) hook;
		myURI=uri;
		myID=id;
		qName=qname;
		this.parent=parent;
		
		if (dba==null) {
			dba=myDBHook.getDba();
		}
		
		log.debug("Zobj - creating from DB-Data");
		if (Arrays.equals(id, new int[]{0})) {
            myTokenType =XmlCursor.TokenType.STARTDOC;
        } else {
			myTokenType=dba.getNodeType(myURI,getMyIDAsString());
		}
		qName=qname;	
		getUser();
	}
	
	/**
	 * Parse root: ID "0", kind STARTDOC, name taken from the hook type's content model. The user
	 * comes straight from type, which must implement TypeStoreUserFactory or the cast fails.
	 */
	public Zobj (XmlFactoryHook hook, String uri, String fulljavaimplnameDocument, SchemaType type) {
		myURI=uri;
		setMyIDFromString("0");
		myDBHook = (DBHook) hook;
		myTokenType = XmlCursor.TokenType.STARTDOC;
		qName=myDBHook.getMyType().getContentModel().getName();
		if (dba==null) {
            dba=myDBHook.getDba();
        }
		log.debug("Create Root-Zobj. (parse)");
		myTypeStoreUser=((TypeStoreUserFactory)type).createTypeStoreUser();
		myTypeStoreUser.attach_store(this);

	}
	
	

	//** Testen, ob ::kind:: geoeffnet werden kann
	boolean kindIsContainer(XmlCursor.TokenType k){
		// Only START and STARTDOC nodes can hold children; ATTR and every other kind give false.
		return k==XmlCursor.TokenType.START || k==XmlCursor.TokenType.STARTDOC;
	}

	public SchemaTypeLoader get_schematypeloader(){
		return this.myDBHook.getMyLoader();
	}
	
	public String fetch_text(int whitespaceRule){
	   // Reads the node's stored data by URI and ID array, the same source getNodeValue uses.
	   return dba.getData(myURI, myID);
	}

	public String getNodeName(){
		return dba.getLocalName(myURI, IDArrayToString(myID));
	}
	
	public String getNodeValue(){
		return dba.getData(myURI, myID);
	}
	
	public XmlLocale get_locale(){
		// The hook itself serves as the locale.
		return this.myDBHook;
	}

	/**
	 * When building the positioned cursor throws, the error is logged and an unpositioned ZCursor
	 * is returned instead, so callers never receive null.
	 */
	public XmlCursor new_cursor() {
		try {
			return new ZCursor(myURI, myID, myDBHook);
		} catch (Exception e) {
			log.error("Creating XmlCursor failed!", e);
		}
		return new ZCursor();
	}
	
	
	
	public XmlObject getXmlObject() {
		return (XmlObject) myTypeStoreUser;
	}

	public int[]getMyID(){
		return myID;
	}
	
    public String getMyIDAsString() {
		return IDArrayToString(myID);
	}
	
	public void setMyIDFromString(String id){
		myID=IDStringToArray(id);
	}
	
	public String getMyURI(){
		return myURI;
	}

	//PRIMITIVES***********

	public TypeStoreUser find_attribute_user(QName attrName)
	{
		// A null or empty ID means the attribute is absent. Otherwise each call wraps the stored
		// attribute in a fresh Zobj, whose user is derived through this node's user.
		String id=dba.findAttribute(myURI, getMyIDAsString(), attrName);
		if (id!=null && !id.isEmpty())
		{
			Zobj z = new Zobj(this.myDBHook,myURI,IDStringToArray(id),attrName,this);
			return z.getMyTypeStoreUser();
		}
		return null;
	}

	public boolean is_attribute()
	{
		return myTokenType==XmlCursor.TokenType.ATTR;
	}

	public TypeStoreUser add_attribute_user(QName attrName)
	{		
		// Stores the attribute now; since the ATTR constructor path builds no user, getUser
		// creates one here through this node's create_attribute_user.
		Zobj addedAttribute = new Zobj(this.myDBHook,attrName,XmlCursor.TokenType.ATTR,this); 
		return addedAttribute.getUser();
	}

	public void remove_attribute(QName attrName)
	{
		// Attributes are deleted through deleteElement, the same call used for elements.
		String id=dba.findAttribute(myURI, getMyIDAsString(), attrName);
		dba.deleteElement(myURI, id);
	}

	public String IDArrayToString(int[] idArray){
		return DBHook.IDArrayToString(idArray);
	}
	
	public int[] IDStringToArray(String idString){
		return DBHook.IDStringToArray(idString);
	}
	
	public DBAccess getDba() {
		return dba;
	}
	
	public void setDba(DBAccess dba) {
		this.dba = dba;
	}

	public DBHook getMyDBHook() {
		return myDBHook;
	}

	public TypeStoreUser getMyTypeStoreUser() {
		return this.myTypeStoreUser;
	}

	/**
	 * *** Anmerkungen / Problembewusstsein ******
	 * 
	 * Schachtelung: nicht enger als umgebende.
	 * TODO: Es dürfen derzeit nur maximal zweifach verschachtelte Pfade geworden
	 * Beispiel: b:composer1/persName gehoert zu :ts: (Zobj)/composer (Xml Attribut)/persName (Xml-Element) !!! WARNING !!!
	 * 
	 * @param element Name des Elements
	 * @return TypeStoreUser vom Zobj-Element 
	 */
	public TypeStoreUser add_element_user(QName element)
	{
		// A non-container parent is only logged. The child is still created, as an element.
		if (!kindIsContainer(this.myTokenType) && this.myTokenType!=XmlCursor.TokenType.STARTDOC){
			log.warn("add_element_user Container Problem");
		}
		// The child is always created with kind START, and its user is derived in the constructor
		// before the element is stored.
		Zobj addElementuser = new Zobj(this.myDBHook,element,XmlCursor.TokenType.START,this);
		return addElementuser.getUser();
	}

	/**
	* Returns the TypeStoreUser of the Zobj. If the Zobj does not yet have a type store user, we
	* will (cumulatively) obtain one and attach it.
	*/
	TypeStoreUser getUser()
	{
		// Derivation recurses up the parent chain until it reaches an ancestor that already has a
		// user, or a parentless node, which starts from a NO_TYPE user. Example: for an attribute
		// b under a fresh element a under a parse root, b.getUser calls a.getUser, which calls the
		// root's getUser. The root returns its user set in the constructor, then a's user comes
		// from create_element_user and b's from create_attribute_user.
		if (myTypeStoreUser == null)
		{
			// create user (cumulatively)
			TypeStoreUser parentUser = null;
			if ( parent == null )
			{
				parentUser = ((TypeStoreUserFactory)XmlBeans.NO_TYPE).createTypeStoreUser();
			}
			else
			{
				parentUser = parent.getUser();
			}
			TypeStoreUser newUser = null;
			if ( myTokenType==XmlCursor.TokenType.ATTR )
			{
				newUser = parentUser.create_attribute_user(qName);
			}
			else
			{
				// todo: see if we can get really the xsi:type value
				QName xsitype = getXsiTypeName();
				newUser = parentUser.create_element_user(qName,xsitype);
			}
			// Caching the user makes later calls return the same object; attach_store links the
			// user back to this store.
			myTypeStoreUser = newUser;
			myTypeStoreUser.attach_store(this);
			
		}
		return myTypeStoreUser;
	}
	
	QName getXsiTypeName()
	{
		return null;
	}

	public void store_text (String text){
		// Writes the text straight to the node's stored data.
		dba.setData(myURI, myID, text);
	}


	public void invalidate_text()
	{
		// todo
	}
	
	public String compute_default_text(){
		// todo 
		return null;
	}
	
	public TypeStoreUser substitute(QName name, SchemaType type){
		// todo
		return null;
	}

	public TypeStoreUser find_element_user(QName elementName, int directChild)
	{
		log.debug("In find_element_user.");
		// directChild is passed through as the index of the match; find_all_element_users steps it
		// 0, 1, 2 and so on. Each hit is wrapped in a new Zobj under this node, and that Zobj's
		// user is returned.
		String id=dba.findElement(elementName, 0, this, directChild);
		if (id!=null && !id.isEmpty())
		{
		  Zobj dbo = new Zobj(this.myDBHook,this.getMyURI(),IDStringToArray(id),elementName,this);
		  return (TypeStoreUser)(dbo.getXmlObject());
		} else 
		{
			return null;
		}
		
	}

	public TypeStoreUser find_element_user(QNameSet elementName, int directChild)
	{
		// An empty set returns null without querying the database. Otherwise findElements yields
		// {ID, QName} for the match, or null when there is none.
		if (elementName.isEmpty()) { return null; }
		Object[] result=dba.findElements(elementName, 0, this, directChild);
		if (result==null) {
			return null;
		} 	 else {
			Zobj dbo = new Zobj(this.myDBHook,this.getMyURI(),IDStringToArray(result[0].toString()),(QName)result[1],this);
			return (TypeStoreUser)(dbo.getXmlObject());
			
		}
	}
	
	/**
	 * Collects users for indexes 0, 1, 2 and so on, stopping at the first null. Example: with
	 * three matches, indexes 0 to 2 are added and index 3 ends the loop.
	 */
	public void find_all_element_users(QName elementName, List fillMeUp){
		int i=0;
		while (true){
			TypeStoreUser user=find_element_user( elementName,i);
			if (user==null) {
				break;
			} else {
				fillMeUp.add(user);
			}
			i=i+1;
		}
	}
	
	public void find_all_element_users(QNameSet name, List fillMeUp){
		int i=0;
		while (true){
			TypeStoreUser user=find_element_user( name,i);
			if (user==null) {
				break;
			} else {
				fillMeUp.add(user);
			}
			i=i+1;
		}
	}
	
	public boolean remove_element_secure(QName elementName, int directChild){
		return false;
	}
	
	public void remove_element(QName elementName, int directChild) {
		log.debug("Remove/Unset.");
		// The target is located with the same index rule as find_element_user, then deleted by its
		// ID.
		String id=dba.findElement(elementName, 0, this, directChild);
		dba.deleteElement(myURI, id);
	}
	
	public boolean remove_element_all_secure(QName elementName){
		// TODO 
		return false;
		
	}
	
	public void remove_element(QNameSet elementNames, int directChild){
		if (elementNames.isEmpty()) { return; }
		Object[] res=dba.findElements(elementNames, 0, this, directChild);
		// no matching child: nothing to remove
		if (res == null) { return; }
		// res[0] holds the matched node's ID.
		dba.deleteElement(myURI, res[0].toString());
	}
	
	public void array_setter(XmlObject[] sourceArray, QName elementName){
		// todo
	}
	

	
	public int count_elements(QNameSet set)	{
		int count=0;
		// Sums the per-name counts for the names returned by includedQNamesInExcludedURIs, one
		// count_elements call per name.
		Iterator iter=set.includedQNamesInExcludedURIs().iterator();
		while (iter.hasNext()){
			count+=count_elements((QName)iter.next());
		}
		return count;
	}
	
	public int count_elements(QName elementName)
	{
		// Counts the children of this node with that QName, via its URI and ID string.
		return this.dba.countElementsByQName(this.myURI,this.IDArrayToString(this.myID), elementName);
	}
	
	public void visit_elements(TypeStoreVisitor visitor){
		// todo
	}
	
	public int compute_flags(){
		// todo
		return 0;
	}
	
	public void replaceElement(TypeStore rep){
		//todo
	}
	
	public String find_prefix_for_nsuri(String nsuri, String suggestedprefix){
		//todo
		return null;
		
	}
	
	  public String getNamespaceForPrefix(String prefix){
		  //todo
		  return null;
		}
	  
	  public XmlObject[] exec_query(String xqueryString, XmlOptions options) throws XmlException{
		 //todo
		 return null; 
		  
	  }
		
	  public boolean validate_on_set(){
	      // todo
		return false;  
	  }

	public TypeStoreUser change_type(SchemaType newtype)
	{
		// When the type is unchanged, the current user is returned as is.
		if ( myTypeStoreUser.get_schema_type() ==  newtype)
		{
			return myTypeStoreUser;
		}
		else
		{
		  //todo
		  return null;
		}
	}
	
	public TypeStoreUser change_typeWithUndo(SchemaType newType)
	{
		//todo
		return null;
	}
	
	public void invalidate_nil()
	{
		// Copies the FLAG_NIL bit from the user's flags into the database.
		dba.setNil(myURI, getMyIDAsString(), (myTypeStoreUser.getFlag() & XmlObjectBase.FLAG_NIL) != 0);
	}

	public boolean find_nil()
	{
		// a node that is not stored yet has no xsi:nil
		return myID != null && dba.isNil(myURI, getMyIDAsString());
	}

	/**
	 * An attribute takes the source's text. An element loses its attributes and children and
	 * gets those of the source, which may be stored or in memory.
	 */
	public TypeStoreUser copy_contents_from(TypeStore source)
	{
		if (is_attribute()) {
			// The source's text is fetched with whitespace rule 0 and written as this attribute's
			// value.
			dba.setData(myURI, myID, source.fetch_text(0));
			return getUser();
		}
		// Attributes and children are deleted before the insert, so no old content stays mixed
		// with the copied content. The source is serialized to XML text through its own cursor.
		dba.deleteAllAttributesFromNode(myURI, getMyIDAsString());
		dba.deleteAllChildNodes(myURI, getMyIDAsString());
		dba.insertContents(myURI, getMyIDAsString(), source.new_cursor().xmlText());
		return getUser();
	}
	
	public TypeStoreUser copy_contents_from(TypeStore source,boolean updateVCOnly)
	{
		// Acts the same whatever the value of updateVCOnly.
		return copy_contents_from(source);
	}
	
    public SchemaField get_schema_field()
    {
    	//todo
    	return null;
    }
    
    public void validate(ValidatorListener eventSink)
    {
    	//todo
    }

	// ******************* DOMget Methods, etc
    public Object get_root_object(){
    	// e.g. XML Cursor, DOM Document
    	
    	//todo
    	return null;
    }
    
    public QName get_xsi_type()
    {
    	//todo
    	return null;
    }
    
    public TypeStoreUser insert_element_user(QNameSet contextSet,QName elementName, int index)
	{
		//todo
		return null;
	}
	
	public TypeStoreUser insert_element_user(QName elementName,int index)
	{
		//todo
		return null;
	}
	
	
	public TypeStoreUser copy(SchemaTypeLoader loader, SchemaType sType, XmlOptions options)
	{
		//todo
		return null;
	}
	
    }
