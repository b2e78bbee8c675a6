package org.apache.xmlbeans;

/**
 * BeansObservers observe the state of one or more XmlObjects.
 * 
 */
public interface BeansObserver {

    /**
     * This method is called whenever the observed BeansObservable is changed. 
     * NOTE: When the XmlObject was changed check if the the XmlObject was really changed 
     *       before changing anything in the bean environment!
     * 
     * @param o - the BeansObservable to be observed.
     * @param arg - and argument passed by the BeansObservable.
     */
    void update(BeansObservable o, Object arg);
}
