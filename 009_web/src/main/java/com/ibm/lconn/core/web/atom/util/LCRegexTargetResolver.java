/*
 * Turns a request's target path into an LCRegexTarget by testing registered regex templates. Each
 * template carries a target type, an action, filters and capture-group parameter names, and a
 * match builds a target from the template plus the matcher. resolve returns null when no pattern
 * matches.
 */
package com.ibm.lconn.core.web.atom.util;

import com.ibm.lconn.core.web.atom.LCAction;
import com.ibm.lconn.core.web.atom.LCFilter;
import com.ibm.lconn.core.web.atom.LCRequestContext;
import com.ibm.lconn.core.web.atom.LCResolver;
import com.ibm.lconn.core.web.atom.LCTarget;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.abdera.protocol.server.TargetType;
import org.apache.abdera.protocol.server.impl.RegexTargetResolver;

/**
 * Resolves targets by matching the target path against registered patterns,
 * in the order they were added.
 */
public class LCRegexTargetResolver implements LCResolver<LCTarget> {

  /**
   * LinkedHashMap keeps registration order, which is also the matching order. Keys are Pattern
   * objects, which compare by identity, so compiling the same regex twice adds a second entry;
   * re-adding the same Pattern replaces its template but keeps its original position.
   */
  private Map<Pattern, LCRegexTargetTemplate> templates = 
          Collections.synchronizedMap(new LinkedHashMap<Pattern, LCRegexTargetTemplate>());
  
  @Override
  public LCTarget resolve(LCRequestContext context) {
    String path = context.getTargetPath();
    for (LCRegexTargetTemplate template : templates.values()) {
      Matcher match;
      // matches() requires the whole path to match, not a substring, and the first matching
      // template wins: with "/a/.*" registered before "/a/b", the path /a/b resolves to the first.
      if ((match = template.getPattern().matcher(path)).matches()) {
        return new LCRegexTarget(template, context, match);
      }
    }
    return null;
  }
  
  public LCRegexTargetResolver addPattern(
          String pattern, 
          TargetType type, LCAction action, LCFilter[] filters,
          String... params) {
    // An invalid regex throws PatternSyntaxException here, before anything is registered.
    Pattern p = Pattern.compile(pattern);
    return addPattern(new LCRegexTargetTemplate(type, action, filters, p, params));
  }
  
  public LCRegexTargetResolver addPattern(LCRegexTargetTemplate template) {
    templates.put(template.getPattern(), template);
    return this;
  }

  public static class LCRegexTarget extends RegexTargetResolver.RegexTarget implements LCTarget {
    
    private final LCAction action;
    private final LCFilter[] filters;
    
    public LCRegexTarget(
            LCRegexTargetTemplate template, LCRequestContext request, Matcher matcher) {
      // The matcher and param names go to Abdera's RegexTarget, which exposes the captured groups
      // as parameters.
      super(template.getTargetType(), request, matcher, template.getParamNames());
      this.action  = template.getAction();
      // Holds the template's own filter array; no copy is made.
      this.filters = template.getFilters();
    }
    
    @Override
    public LCAction getAction() {
      return action;
    }

    @Override
    public LCFilter[] getFilters() {
      return filters;
    }
  }
  
  public static class LCRegexTargetTemplate {
    
    private final TargetType targetType;
    private final LCAction action;
    private final LCFilter[] filters;
    private final Pattern pattern;
    private final String[] paramNames;
        
    public LCRegexTargetTemplate(TargetType targetType, LCAction action,
            LCFilter[] filters, Pattern pattern, String[] paramNames) {
      super();
      this.targetType = targetType;
      this.action = action;
      this.filters = filters;
      this.pattern = pattern;
      this.paramNames = paramNames;
    }

    public final Pattern getPattern() {
      return pattern;
    }

    public final LCAction getAction() {
      return action;
    }

    public final LCFilter[] getFilters() {
      return filters;
    }

    public final String[] getParamNames() {
      return paramNames;
    }

    public final TargetType getTargetType() {
      return targetType;
    }
    
  }
  
}
