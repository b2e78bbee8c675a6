package org.apache.xmlbeans;

import java.util.Collection;

/**
 * This interface is used for notify registered Observers to changes of an XmlObject.
 * 
 */
public interface BeansObservable {
    
    /**
     * Returns the count of Observers currently registered for this Observable
     * 
     * @return int - the count of registered BeansObservers
     */
    public int countObservers();

    /**
     * Deletes all registered BeansObservers for this Observable
     */
    public void deleteObservers();

    /**
     * Marks the XmlObject of this Observable as changed.
     */
    public void setChanged();
    
    /**
     * Checks if the XmlObject has been changed, that means his content was changed or if 
     * the object was moved by XmlBeans.
     * This method uses only the changed flag of the XmlObject and does not check if the content 
     * of the XmlObject has really changed.
     * 
     * @return boolean - true if content of XmlObject was changed.
     */ 
    public boolean hasChanged();    
    
    /**
     * This method tells all registered BeansObservers in this Observable
     * that the content of the XmlObject has changed.
     * It is used (called) by all changing methods of XmlObjects.
     * The BeanObservers get notified that the content must been checked again.
     *
     */
    public void notifyObservers();        
    
    /**
     * This method tells all registered BeansObservers in this Observable 
     * that the content of the XmlObject has changed <b>without</b> checking 
     * if the content was changed really. This is useful for the element-, attribute- or 
     * parser-bean observerCaches because they must be staid synchron to the xml bean.
     * 
     * @param arg
     */
    public void notifyObservers(Object arg);        
    
    /**
     * Registers the specified BeansObserver to this Observable.
     * 
     * @param o
     */
    public void addObserver(BeansObserver o);
    
    /**
     * Deletes the specified Observer from this Observable.
     * 
     * @param o
     */
    public void deleteObserver(BeansObserver o);
        
    /**
     * Returns the XmlObject of this Observable.
     * 
     * @return XmlObject.
     */
    public XmlObject getXmlObject();
    
    /**
     * Returns the registered BeansObservers; the interface does not say whether the collection is
     * a copy or a live view, so callers should not modify it.
     */
    public Collection getObservers();
}
