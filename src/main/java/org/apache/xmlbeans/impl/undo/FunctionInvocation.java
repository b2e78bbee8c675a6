/*
 * Implemented by ContextStack; declares only the constant RUNNABLE, 0xFFFF.
 */
package org.apache.xmlbeans.impl.undo;

public interface FunctionInvocation
{
  public static final int RUNNABLE = 0xFFFF;
}
