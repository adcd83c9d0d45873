/*
 * Abdera SimpleTarget extended with a settable action and filter array. Both stay null until their
 * setters run, which is how LCServletRequestContext's not-found fallback leaves them.
 */
package com.ibm.lconn.core.web.atom.util;

import com.ibm.lconn.core.web.atom.LCAction;
import com.ibm.lconn.core.web.atom.LCFilter;
import com.ibm.lconn.core.web.atom.LCRequestContext;
import com.ibm.lconn.core.web.atom.LCTarget;

import org.apache.abdera.protocol.server.TargetType;
import org.apache.abdera.protocol.server.impl.SimpleTarget;

/**
 * mutable target; action and filters can be set after construction
 * 
 */
public class SimpleLCTarget extends SimpleTarget implements LCTarget {
  
  protected LCAction action;
  protected LCFilter[] filters;
  
  public SimpleLCTarget(
          TargetType type, LCRequestContext context) {
    super(type, context);
  }

  @Override
  public LCAction getAction() {
    return action;
  }
  
  @Override
  public LCFilter[] getFilters() {
    return filters;
  }
  
  public final void setAction(LCAction action) {
    this.action = action;
  }
  
  /**
   * Stores the caller's array reference as given; null is accepted.
   */
  public final void setFilters(LCFilter[] filters) {
    this.filters = filters;
  }
}
