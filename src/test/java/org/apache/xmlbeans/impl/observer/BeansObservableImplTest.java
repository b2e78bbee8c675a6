/*
 * Tests BeansObservableImpl through a minimal subclass. It covers the order in which observers are
 * notified, duplicate observers, the changed flag, an observer that throws, removal, sharing of
 * the list with another observable, and a null observer. Each observer appends "name:arg" to
 * heard, which the assertions compare as a string.
 */
package org.apache.xmlbeans.impl.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.BeansObservable;
import org.apache.xmlbeans.BeansObserver;
import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

public class BeansObservableImplTest
{
    private final List heard = new ArrayList();

    /**
     * Supplies getXmlObject, which these tests never call.
     */
    private static class Observable extends BeansObservableImpl
    {
        public XmlObject getXmlObject()
        {
            return null;
        }
    }

    /**
     * Observers whose names start with "failing" throw IllegalStateException after recording.
     */
    private BeansObserver observer(final String name)
    {
        return new BeansObserver()
        {
            public void update(BeansObservable o, Object arg)
            {
                heard.add(name + ":" + arg);
                if (name.startsWith("failing"))
                    throw new IllegalStateException(name);
            }
        };
    }

    @Test
    public void observersHearEachChangeOnceFirstObserverFirst()
    {
        Observable observable = new Observable();
        BeansObserver first = observer("first");
        observable.addObserver(first);
        observable.addObserver(observer("failing"));
        observable.addObserver(observer("third"));
        // Adding first a second time adds no entry, so the count stays 3.
        observable.addObserver(first);
        assertEquals(3, observable.countObservers());

        // Without setChanged nothing is heard. "again" is missing too, so a notification resets
        // the flag. The failing observer is heard after third, and the test passes only because
        // its exception does not escape notifyObservers.
        observable.notifyObservers("unchanged");
        observable.setChanged();
        observable.notifyObservers("changed");
        observable.notifyObservers("again");
        assertEquals("[first:changed, third:changed, failing:changed]", heard.toString());
    }

    @Test
    public void deletingTheFirstObserverPromotesTheNextAndSharingCopies()
    {
        Observable observable = new Observable();
        BeansObserver first = observer("first");
        BeansObserver second = observer("second");
        observable.addObserver(first);
        observable.addObserver(second);
        observable.addObserver(observer("third"));
        // With first deleted, second and third remain, and second is notified first.
        observable.deleteObserver(first);
        assertEquals(2, observable.countObservers());
        observable.setChanged();
        observable.notifyObservers(null);
        assertEquals("[second:null, third:null]", heard.toString());

        Observable other = new Observable();
        // other starts with observers equal to observable's. It still has 2 after observable drops
        // its own, so clearing one list leaves the other.
        observable.shareObservers(other);
        assertEquals(observable.getObservers(), other.getObservers());
        observable.deleteObservers();
        assertEquals(0, observable.countObservers());
        assertEquals(2, other.countObservers());
        try
        {
            // A null observer is expected to raise NullPointerException.
            other.addObserver(null);
            fail("null observer");
        }
        catch (NullPointerException expected)
        {
        }
    }

    @Test
    public void eventNamesComeFromTheConstants()
    {
        // Event 2 is named NODE_REMOVE; a number without a name, such as 7, gives "undefined_7".
        assertEquals("NODE_REMOVE", ChangeEventType.Util.getTextValue(2));
        assertEquals("undefined_7", ChangeEventType.Util.getTextValue(7));
    }
}
