/*
 * Adds undo/redo recording and observer notification to XML value objects. Each typed value setter
 * first records an entry on the shared UndoRedoStacks singleton: one numeric ID with arguments
 * that reapply the new value, and another ID with arguments that restore the old one. It then
 * calls a protected ...Undo method, which applies the change through the superclass and notifies
 * observers with a ChangeAction when BeansObserverUser.ObserverState.enabled is set. Replaying an
 * entry goes through invoke, which maps each ID back to one of those ...Undo methods, so the IDs
 * used when recording must match its switch.
 */
package org.apache.xmlbeans.impl.values;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.GDate;
import org.apache.xmlbeans.GDuration;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.observer.ChangeAction;
import org.apache.xmlbeans.impl.observer.ChangeEventType;
import org.apache.xmlbeans.impl.undo.UndoRedoStacks;
import org.w3c.dom.Node;

/**
 * Public mutators record and then change; protected ...Undo methods only change and notify, so
 * replaying through invoke never adds new entries. IDs in use are 0 to 18 for typed values, 20
 * nil, 21 unknown object, 22 no-op, 23 disconnect, 24 flag and 27 event.
 */
public abstract class XmlObjectBaseUndo
    extends XmlObjectBaseDB
    implements org.apache.xmlbeans.impl.values.XmlObjectBaseInvocation,
               org.apache.xmlbeans.impl.observer.BeansObserverUser {

    private static final long serialVersionUID = -8801221594280722880L;

    /**
     * Records redo ID 0 with the new string and undo ID 0 with the current string, then sets the
     * value without clearing any flag bit.
     */
    public void setStringValue(String value)
    {
        try
        {
            // getStringValue runs while the argument array is built, so the old value is read
            // before setStringValueUndo overwrites it. For the string "b" replacing "a", redo
            // replays ID 0 with "b" and undo replays ID 0 with "a".
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 0, new Object[]{value}, 0,
                    new Object[]{getStringValue()});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // When the current value cannot be read, the undo half becomes the no-op ID 22, so
            // undoing this step leaves whatever value is then present.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 0, new Object[]{value}, 22, new Object[0]);
        }
        // force is false here; only a replay through invoke passes true.
        setStringValueUndo(value, false);
    }

    public void setBooleanValue(boolean value)
    {
        try
        {
            // Boxed as Boolean because invoke case 1 casts parameter[0] to Boolean before
            // unboxing; any other wrapper would throw ClassCastException on replay.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 1, new Object[]{new Boolean(value)}, 1,
                    new Object[]{new Boolean(getBooleanValue())});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // If getBooleanValue throws XmlValueOutOfRangeException, the undo half is ID 22 and
            // undo changes nothing.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 1, new Object[]{new Boolean(value)}, 22, new Object[0]);
        }

        setBooleanValueUndo(value);
    }

    public void setByteValue(byte value)
    {
        try
        {
            // Boxed as Byte to match the cast in invoke case 2; the old value is read before
            // setByteValueUndo runs.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 2, new Object[]{new Byte(value)}, 2,
                    new Object[]{new Byte(getByteValue())});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // When getByteValue throws XmlValueOutOfRangeException, only the redo half is kept and
            // undo is the no-op ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 2, new Object[]{new Byte(value)}, 22, new Object[0]);
        }

        setByteValueUndo(value);
    }

    public void setShortValue(short value)
    {
        try
        {
            // Boxed as Short to match invoke case 3; an Integer here would fail the Short cast on
            // replay.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 3, new Object[]{new Short(value)}, 3,
                    new Object[]{new Short(getShortValue())});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getShortValue leaves undo as ID 22, so the old value is not restored.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 3, new Object[]{new Short(value)}, 22, new Object[0]);
        }

        setShortValueUndo(value);
    }

    public void setIntValue(int value)
    {
        try
        {
            // Boxed as Integer to match invoke case 4.
            UndoRedoStacks.getInstance().addInvocation(this, 4, new Object[]{new Integer(value)}, 4,
                    new Object[]{new Integer(getIntValue())});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getIntValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 4, new Object[]{new Integer(value)}, 22, new Object[0]);
        }

        setIntValueUndo(value);
    }

    public void setLongValue(long value)
    {
        try
        {
            // Boxed as Long to match the cast in invoke case 5.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 5, new Object[]{new Long(value)}, 5,
                    new Object[]{new Long(getLongValue())});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getLongValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 5, new Object[]{new Long(value)}, 22, new Object[0]);
        }

        setLongValueUndo(value);
    }

    public void setBigIntegerValue(BigInteger value)
    {
        try
        {
            // The BigInteger reference is stored as given for ID 6; the getter supplies the undo
            // value.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 6, new Object[]{value}, 6,
                    new Object[]{getBigIntegerValue()});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getBigIntegerValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 6, new Object[]{value}, 22, new Object[0]);
        }

        setBigIntegerValueUndo(value);
    }

    public void setBigDecimalValue(BigDecimal value)
    {
        try
        {
            // The BigDecimal reference is stored for ID 7, with the current value as the undo
            // argument.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 7, new Object[]{value}, 7,
                    new Object[]{getBigDecimalValue()});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getBigDecimalValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 7, new Object[]{value}, 22, new Object[0]);
        }

        setBigDecimalValueUndo(value);
    }

    public void setFloatValue(float value)
    {
        try
        {
            // Boxed as Float to match invoke case 8.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 8, new Object[]{new Float(value)}, 8,
                    new Object[]{new Float(getFloatValue())});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getFloatValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 8, new Object[]{new Float(value)}, 22, new Object[0]);
        }

        setFloatValueUndo(value);
    }

    public void setDoubleValue(double value)
    {
        try
        {
            // Boxed as Double to match invoke case 9.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 9, new Object[]{new Double(value)}, 9,
                    new Object[]{new Double(getDoubleValue())});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getDoubleValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 9, new Object[]{new Double(value)}, 22, new Object[0]);
        }

        setDoubleValueUndo(value);
    }

    public void setByteArrayValue(byte[] value)
    {
        try
        {
            // The array reference itself goes into the entry for ID 10, and so does the one
            // getByteArrayValue returns.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 10, new Object[]{value}, 10,
                    new Object[]{getByteArrayValue()});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getByteArrayValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 10, new Object[]{value}, 22, new Object[0]);
        }

        setByteArrayValueUndo(value);
    }

    public void setEnumValue(StringEnumAbstractBase value)
    {
        try
        {
            // Enum constants are stored by reference for ID 11.
            UndoRedoStacks.getInstance().addInvocation(this, 11, new Object[]{value}, 11,
                    new Object[]{getEnumValue()});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getEnumValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 11, new Object[]{value}, 22, new Object[0]);
        }

        setEnumValueUndo(value);
    }

    public void setCalendarValue(Calendar value)
    {
        try
        {
            // The Calendar reference is recorded for ID 12.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 12, new Object[]{value}, 12,
                    new Object[]{getCalendarValue()});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getCalendarValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 12, new Object[]{value}, 22, new Object[0]);
        }

        setCalendarValueUndo(value);
    }

    public void setDateValue(Date value)
    {
        try
        {
            // The Date reference is recorded for ID 13.
            UndoRedoStacks.getInstance().addInvocation(this, 13, new Object[]{value}, 13,
                    new Object[]{getDateValue()});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getDateValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 13, new Object[]{value}, 22, new Object[0]);
        }

        setDateValueUndo(value);
    }

    public void setGDateValue(GDate value)
    {
        try
        {
            // The GDate is recorded for ID 14.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 14, new Object[]{value}, 14,
                    new Object[]{getGDateValue()});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getGDateValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 14, new Object[]{value}, 22, new Object[0]);
        }

        setGDateValueUndo(value);
    }

    public void setGDurationValue(GDuration value)
    {
        try
        {
            // The GDuration is recorded for ID 15.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 15, new Object[]{value}, 15,
                    new Object[]{getGDurationValue()});
        }
        catch (XmlValueOutOfRangeException outof)
        {
            // A failing getGDurationValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 15, new Object[]{value}, 22, new Object[0]);
        }

        setGDurationValueUndo(value);
    }

    public void setQNameValue(QName value)
    {
        try
        {
            // The QName is recorded for ID 16.
            UndoRedoStacks.getInstance().addInvocation(this, 16, new Object[]{value}, 16,
                    new Object[]{getQNameValue()});
        } catch (XmlValueOutOfRangeException outof)
        {
            // A failing getQNameValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 16, new Object[]{value}, 22, new Object[0]);
        }

        setQNameValueUndo(value);
    }

    public void setListValue(List value)
    {
        try
        {
            // The List reference is recorded for ID 17.
            UndoRedoStacks.getInstance().addInvocation(this, 17, new Object[]{value}, 17,
                    new Object[]{getListValue()});
        } catch (XmlValueOutOfRangeException outof)
        {
            // A failing getListValue leaves undo as ID 22.
            org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 17, new Object[]{value}, 22, new Object[0]);
        }

        setListValueUndo(value);
    }

    /**
     * Returns whatever addInvocation returns. Redo is ID 20, which sets nil again, and undo is ID
     * 21, which hands the object from _setNil to setJavaObjectType.
     */
    public Object setNil()
    {
        // setNilUndo runs while the argument array is built, so the object becomes nil before the
        // entry is added. If it throws, nothing is recorded.
        return (org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this, 20, new Object[]{}, 21, new Object[]{setNilUndo()}));
    }

    /**
     * The finally block notifies observers even when _setNil throws, so listeners hear of the
     * attempt either way.
     */
    protected Object setNilUndo()
    {
        try
        {
            return super._setNil();
        }
        finally
        {
            if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
            {
                super.setChanged();
                super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
            }
        }
    }

    public XmlObject set(XmlObject src)
    {
        // newObj stays null if setUndo throws, and the entry added in finally then carries null as
        // its event object. When observers are disabled, neither entry is recorded.
        XmlObject newObj = null;
        try
        {
            // Undoing this entry fires NODE_REPLACED for this object; its redo is a no-op.
            if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
            {
                org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this,
                        22, new Object[0],
                        27,
                        new Object[]{new Integer(ChangeEventType.NODE_REPLACED), this});
            }
            newObj = setUndo(src);
            return newObj;
        }
        finally
        {
            if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
            {
                // Redo fires NODE_REPLACED with the copied object, the same event setUndo sends.
                org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this,
                        27, new Object[]{new Integer(ChangeEventType.NODE_REPLACED), newObj},
                        22, new Object[0]);
            }
        }
    }

    /**
     * Disconnects first, then records redo ID 23, which disconnects again, and undo ID 24, which
     * restores the returned flag through setFlag.
     */
    public int disconnect_storeWithUndo()
    {
        int oldFlag = disconnect_store_Undo();
        org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this,
                23, new Object[]{},
                24, new Object[]{new Integer(oldFlag)});
        return oldFlag;
    }

    public void invalidate_valueWithUndo()
    {
        // The flag is captured before invalidating, so undo can put back the exact prior bits.
        int oldFlag = super.getFlag();
        super.invalidate_value();
        // Both halves use ID 24 with whole flag values rather than rerunning invalidate. If the
        // flag goes from A to B, redo sets B and undo sets A.
        org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this,
                24, new Object[]{new Integer(super.getFlag())},
                24, new Object[]{new Integer(oldFlag)});
    }

    /**
     * Records the same flag-before and flag-after pair as invalidate_valueWithUndo, around
     * invalidate_nilvalue.
     */
    public void invalidate_nilvalueWithUndo()
    {
        int oldFlag = super.getFlag();
        super.invalidate_nilvalue();
        org.apache.xmlbeans.impl.undo.UndoRedoStacks.getInstance().addInvocation(this,
                24, new Object[]{new Integer(super.getFlag())},
                24, new Object[]{new Integer(oldFlag)});
    }

    protected int disconnect_store_Undo()
    {
        return super.disconnect_store();
    }

    /**
     * Returns the superclass result. invoke discards it for ID 24.
     */
    protected int setFlagUndo(int flag)
    {
        return super.setFlag(flag);
    }

    /**
     * Undo target of setNil (ID 21): restores the object returned by _setNil, then reports
     * NODE_CHANGED.
     */
    protected void setUnknownObjectUndo(java.lang.Object value)
    {
        setJavaObjectType(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * force is true only on replay from invoke case 0.
     */
    protected void setStringValueUndo(java.lang.String value, boolean force)
    {
        if (force)
        {
            int flag = super.getFlag();
            // Bit 0x1000 is cleared only when set, and before super.setStringValue runs. The other
            // flag bits are kept.
            if ((flag & 0x1000) != 0)
            {
                super.setFlag(flag & ~0x1000);
            }
        }

        super.setStringValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Applies through the superclass without recording, then fires NODE_CHANGED if observers are
     * enabled at that moment. Each ...Undo setter below follows this shape and serves one invoke
     * ID.
     */
    protected void setBooleanValueUndo(boolean value)
    {
        super.setBooleanValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 2.
     */
    protected void setByteValueUndo(byte value)
    {
        super.setByteValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 3.
     */
    protected void setShortValueUndo(short value)
    {
        super.setShortValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 4.
     */
    protected void setIntValueUndo(int value)
    {
        super.setIntValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 5.
     */
    protected void setLongValueUndo(long value)
    {
        super.setLongValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 6.
     */
    protected void setBigIntegerValueUndo(java.math.BigInteger value)
    {
        super.setBigIntegerValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 7.
     */
    protected void setBigDecimalValueUndo(java.math.BigDecimal value)
    {
        super.setBigDecimalValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 8.
     */
    protected void setFloatValueUndo(float value)
    {
        super.setFloatValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 9.
     */
    protected void setDoubleValueUndo(double value)
    {
        super.setDoubleValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 10.
     */
    protected void setByteArrayValueUndo(byte[] value)
    {
        super.setByteArrayValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 11.
     */
    protected void setEnumValueUndo(org.apache.xmlbeans.StringEnumAbstractBase value)
    {
        super.setEnumValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 12.
     */
    protected void setCalendarValueUndo(java.util.Calendar value)
    {
        super.setCalendarValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 13.
     */
    protected void setDateValueUndo(Date value)
    {
        super.setDateValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 14.
     */
    protected void setGDateValueUndo(org.apache.xmlbeans.GDate value)
    {
        super.setGDateValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 15.
     */
    protected void setGDurationValueUndo(org.apache.xmlbeans.GDuration value)
    {
        super.setGDurationValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 16.
     */
    protected void setQNameValueUndo(javax.xml.namespace.QName value)
    {
        super.setQNameValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 17.
     */
    protected void setListValueUndo(java.util.List value)
    {
        super.setListValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * Target of invoke ID 18. It takes the value as a plain Object with no cast.
     */
    protected void setObjectValueUndo(java.lang.Object value)
    {
        super.setObjectValue(value);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_CHANGED));
        }
    }

    /**
     * NODE_REPLACED carries the object returned by super.set, not src.
     */
    protected org.apache.xmlbeans.XmlObject setUndo(org.apache.xmlbeans.XmlObject src)
    {
        XmlObject newOne = super.set(src);
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new ChangeAction(ChangeEventType.NODE_REPLACED, newOne));
        }
        return newOne;
    }

    /**
     * Replay target of ID 27. It fires only if observers are enabled when the entry is replayed,
     * whatever the state was when it was recorded.
     */
    protected void fireChangedEvent(int eventType, XmlObject xmlObject)
    {
        if (org.apache.xmlbeans.impl.observer.BeansObserverUser.ObserverState.enabled)
        {
            super.setChanged();
            super.notifyObservers(new org.apache.xmlbeans.impl.observer.ChangeAction(eventType, xmlObject));
        }
    }

    // replays a recorded undo/redo step by its ID
    public void invoke(int ID, Object[] parameter)
    {
        // Each case casts parameter[0] to the type its recorder stored. An array built any other
        // way throws ClassCastException, and IDs with no case, such as 19, 25 or 26, fall to
        // default.
        switch (ID)
        {
            case 0:
                // true clears bit 0x1000 before the string is reapplied.
                setStringValueUndo((String) parameter[0], true);
                break;

            case 1:
                setBooleanValueUndo(((Boolean) parameter[0]).booleanValue());
                break;

            case 2:
                setByteValueUndo(((Byte) parameter[0]).byteValue());
                break;

            case 3:
                setShortValueUndo(((Short) parameter[0]).shortValue());
                break;

            case 4:
                setIntValueUndo((((Integer) parameter[0]).intValue()));
                break;

            case 5:
                setLongValueUndo(((Long) parameter[0]).longValue());
                break;

            case 6:
                setBigIntegerValueUndo((BigInteger) parameter[0]);
                break;

            case 7:
                setBigDecimalValueUndo((BigDecimal) parameter[0]);
                break;

            case 8:
                setFloatValueUndo(((Float) parameter[0]).floatValue());
                break;

            case 9:
                setDoubleValueUndo(((Double) parameter[0]).doubleValue());
                break;

            case 10:
                setByteArrayValueUndo((byte[]) parameter[0]);
                break;

            case 11:
                setEnumValueUndo((StringEnumAbstractBase) parameter[0]);
                break;

            case 12:
                setCalendarValueUndo((Calendar) parameter[0]);
                break;

            case 13:
                setDateValueUndo((Date) parameter[0]);
                break;

            case 14:
                setGDateValueUndo((GDate) parameter[0]);
                break;

            case 15:
                setGDurationValueUndo((GDuration) parameter[0]);
                break;

            case 16:
                setQNameValueUndo((QName) parameter[0]);
                break;

            case 17:
                setListValueUndo((List) parameter[0]);
                break;

            case 18:
                setObjectValueUndo(parameter[0]);
                break;

            case 20:
                setNilUndo();
                break;

            case 21:
                setUnknownObjectUndo(parameter[0]);
                break;

            case 22:
                break; //does nothing: only used as a placeholder entry on the stacks

            case 23:
                disconnect_store_Undo();
                break;

            case 24:
                // Sets the whole flag word to the recorded integer.
                setFlagUndo(((Integer) parameter[0]).intValue());
                break;

            case 27:
                // parameter[1] may be null when the recording set call's setUndo threw.
                fireChangedEvent(((Integer) parameter[0]).intValue(), (XmlObject) parameter[1]);
                break;

            default:
                // Unknown IDs fail loudly with the ID and concrete class name.
                throw new IllegalArgumentException("Can not invoke function! " + "Unknown ID: " + ID + " " + this.getClass().getName());
        }
    }

    public Node getDomNode()
    {
        // Always throws, so DOM access is unavailable on any object of this class.
        throw new IllegalArgumentException("No UNDO/REDO support for w3c.dom!!");
    }

}
