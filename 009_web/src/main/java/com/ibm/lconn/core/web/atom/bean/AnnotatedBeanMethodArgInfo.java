/*
 * Decides once, from a parameter's declared type and annotations, where one bean method argument
 * gets its value, then supplies that value per request. The constructor sorts each argument into
 * one of three kinds and rejects annotation combinations that kind cannot use, failing with
 * BeanMappingException at set-up rather than per request. mapArg then reads the request itself, a
 * request parameter run through a StringTypeMapper, or a model value, and falls back in order to
 * the declared default, a RequiredValueMissingException, or the mapper's empty value.
 */
package com.ibm.lconn.core.web.atom.bean;

import com.ibm.lconn.core.web.atom.annotation.DefaultStringTypeMapper;
import com.ibm.lconn.core.web.atom.annotation.ModelAttribute;
import com.ibm.lconn.core.web.atom.annotation.RequestParameter;
import com.ibm.lconn.core.web.atom.annotation.StringTypeMapper;
import com.ibm.lconn.core.web.atom.annotation.ValueDefaultAnnotation;
import com.ibm.lconn.core.web.atom.annotation.ValueDefaultAnnotationHandler;
import com.ibm.lconn.core.web.atom.annotation.ValueFallback;
import com.ibm.lconn.core.web.atom.annotation.ValueRequired;
import com.ibm.lconn.core.web.atom.exception.RequiredValueMissingException;
import com.ibm.lconn.core.web.atom.exception.TypeMappingException;
import com.ibm.lconn.core.web.atom.util.LCModelHelper;
import com.ibm.lconn.core.web.atom.util.StringTypeMapperHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.abdera.protocol.server.RequestContext;
import org.springframework.util.ClassUtils;

/**
 * Encapsulates introspection data about a bean method
 * argument and returns a value for that method
 * given a certain request.
 * 
 * The value returned can be constructed from
 * a number of different sources:
 * 
 * the request context itself
 * request parameter
 * model attribute stored for the request, then
 * the bean's 'ModelAttribute' method for the model key
 * 
 * if no value is found:
 * use default value
 * assert value required
 * 
 * if fall back, use the default value or the empty value
 * of the type mapper if request parameter
 * value can't be mapped
 */
public final class AnnotatedBeanMethodArgInfo {
    private static enum ArgType { REQUEST,PARAM, MODEL };
    
    private final Class<?> beanCls;
    private final Method method;
    private final int argIndex;
    private final ArgType argType;
    private final Class<?> argCls;
    
    /**
     * parameter is set only for PARAM, model and modelMethod only for MODEL; paramTypeMapper is
     * set for both and may be null for MODEL when the type has no simple mapper.
     */
    private RequestParameter parameter;
    private StringTypeMapper paramTypeMapper;
    private ModelAttribute model;
    private AnnotatedBeanMethodInfo modelMethod;
    
    private boolean valueRequired = false;
    private boolean valueFallback = false;
    private boolean valueDefault = false;
    /**
     * Resolved and checked once at construction; the same object is returned on every request that
     * needs a default.
     */
    private Object defaultValue;

    /**
     * @param modelMethods | can be null for realized arguments
     */
    public AnnotatedBeanMethodArgInfo(
        Class<?> beanCls, Method method, int argIndex,
        Class<?> argType, Map<String,AnnotatedBeanMethodInfo> modelMethods,
        Annotation[] anns) throws BeanMappingException {

        this.beanCls = beanCls;
        this.method = method;
        this.argIndex = argIndex;
        this.argCls = argType;
        
        ArgType _argType = null;

        // A null model table makes any ModelAttribute on this argument a mapping error.
        final boolean modelNotAllowed = modelMethods == null;
        // A RequestContext argument, or one of a subtype, takes the request as is, so each value
        // annotation listed below is an error on it; other annotations are ignored.
        if (RequestContext.class.isAssignableFrom(argType)) {
            _argType = ArgType.REQUEST;
            for (Annotation a : anns) {
                if (    a instanceof RequestParameter ||
                        a instanceof ModelAttribute   ||
                        a instanceof ValueRequired    ||
                        isValueDefaultAnnotation(a)   ||
                        a instanceof ValueFallback) {
                    
                    throw new BeanMappingException(
                        "Unsupported annotation: " + a + "; found on " + describeMapping());
                }
            }
        }
        
        else {
            for (Annotation a : anns) {
                if (a instanceof RequestParameter) {
                    // RequestParameter and ModelAttribute are mutually exclusive on one argument.
                    assertArgTypeNull(_argType);
                    
                    parameter = (RequestParameter)a;
                    // The mapper is resolved now so an unmappable type fails at set-up, not on the
                    // first request.
                    paramTypeMapper =
                        resolveMapper(argType, parameter.mapper());
                    _argType = ArgType.PARAM;
                }
                else if (a instanceof ModelAttribute) {
                    if (modelNotAllowed)
                        throw new BeanMappingException(
                            "Illegal 'ModelAttribute' annotation on " + describeMapping());
                    
                    assertArgTypeNull(_argType);
                    
                    model = (ModelAttribute)a;
                    // For MODEL the mapper only supplies emptyValue(); it may be null, leaving
                    // null as the empty value.
                    paramTypeMapper = StringTypeMapperHelper.getSimpleTypeMapper(argType);
                    // A key with no model method is allowed; the value then comes only from the
                    // request's model attributes.
                    modelMethod = modelMethods.get(model.name());
                    // Assignability is checked one way: a method returning ArrayList suits a List
                    // argument, but not the reverse.
                    if (modelMethod != null && !argType.isAssignableFrom(modelMethod.getReturnType()))
                        throw new BeanMappingException("Model getter method returns incompatable object type for " + describeMapping());
                    _argType = ArgType.MODEL;
                }
                else if (a instanceof ValueRequired)
                    valueRequired = true;
                else if (isValueDefaultAnnotation(a)) {
                    // Any annotation meta-annotated with ValueDefaultAnnotation counts, so two
                    // different kinds, e.g. ValueDefaultInt and ValueDefaultLong, still clash.
                    if (valueDefault)
                        throw new BeanMappingException(
                            "Multiple default value annotations on: " + describeMapping());
                    valueDefault = true;
                    defaultValue = resolveValueForDefault(a);
                }
                else if (a instanceof ValueFallback)
                    valueFallback = true;
            }
        }
        
        // A non-RequestContext argument with neither RequestParameter nor ModelAttribute has no
        // source and is refused.
        if (_argType == null)
            throw new BeanMappingException(
                "No valid argument mapping for " + describeMapping());
        else
            this.argType = _argType;
        
        // There is no break after REQUEST, so it also runs the MODEL check; only PARAM arguments
        // may carry ValueFallback.
        switch (_argType) {
            case REQUEST:
                if (valueRequired)
                    throw new BeanMappingException(
                        "Illegal 'ValueRequired' annotation on " + describeMapping());
                if (valueDefault)
                    throw new BeanMappingException(
                        "Illegal 'ValueDefault' annotation on " + describeMapping());
            case MODEL:
                if (valueFallback)
                    throw new BeanMappingException(
                        "Illegal 'ValueFallback' annotation on " + describeMapping());
        }
        
        // A default makes ValueRequired unreachable in mapArg, so the pair is refused.
        if (valueDefault && valueRequired)
            throw new BeanMappingException(
                "Have both 'ValueDefault' and 'ValueRequired' on " + describeMapping());
    }
    
    private final boolean isValueDefaultAnnotation(Annotation a) {
        return a.annotationType().getAnnotation(ValueDefaultAnnotation.class) != null;
    }
    
    private final void assertArgTypeNull(ArgType _argType)
        throws BeanMappingException {
        if (_argType != null)
            throw new BeanMappingException(
                describeMapping() + " contains both 'RequestParameter' and 'RequestAttribute' annotations");
    }
    
    private final String describeMapping() {
        // E.g. "mapping for method: list{ argIndex: 2, argClass: int }"; object types print as
        // "class java.lang.String".
        return "mapping for method: " + method.getName() + "{ argIndex: " + argIndex + ", argClass: " + argCls + " }";
    }
    
    public final Object mapArg(Object bean, RequestContext req)
        throws Exception {

        switch(argType) { 
            case REQUEST:
                return req;

            // Model objects
            case MODEL: {
                // A value already stored for the request wins; the model method runs only when
                // none is found.
                Object modelObj = LCModelHelper.getModelAttribute(req, model.name());
                if (modelObj == null && modelMethod != null)
                    modelObj = modelMethod.invoke(bean, req);
                
                // A null from both sources falls through to the default, required and empty
                // handling below.
                if (modelObj != null)
                    return assertValue(modelObj);
                break;
            }

            // Stuff from request
            case PARAM: {
                // Get target specific parameter value
                String value =
                    parameter.useTarget() ? req.getTarget().getParameter(parameter.name()) :
                        // Otherwise use the request level value
                        req.getParameter(parameter.name());

                Object result = null;;
                // Only a missing parameter (null) leads to defaults; an empty string still goes to
                // the mapper.
                if (value != null) {
                    try {
                        result = paramTypeMapper.mapValue(value);
                    } catch (TypeMappingException e) {
                        // E.g. an int argument with ValueDefaultInt(1) and ValueFallback: if the
                        // mapper throws TypeMappingException on "abc", 1 is returned; without
                        // ValueFallback the exception propagates. The fallback value skips the
                        // assignability check.
                        if (valueFallback)
                            return valueDefault ? defaultValue : emptyValue();
                        else
                            throw e;
                    }
                    // A mapper may return a type the argument can't take, so the result is
                    // checked; a null result passes for object types but not for primitives.
                    return assertValue(result);
                }
                break;
            }
        }

        // Deal with value defaults/required....
        if (valueDefault)
            return defaultValue;
        // model is non-null only for MODEL arguments, which picks the value type and the key name
        // reported.
        if (valueRequired)
            throw new RequiredValueMissingException(
                model != null ?
                    RequiredValueMissingException.ValueType.MODEL :
                    RequiredValueMissingException.ValueType.PARAM,
                model != null ? model.name() : parameter.name(),
                beanCls, method, argIndex);
        
        // Reached when nothing was found and neither a default nor ValueRequired applies.
        return emptyValue();
    }
    
    private final Object emptyValue() {
        // Null when there is no mapper, as for a MODEL argument whose type has no simple mapper.
        return paramTypeMapper != null ? paramTypeMapper.emptyValue() : null;
    }
    
    private final Object resolveValueForDefault(Annotation annotation)
        throws BeanMappingException {
        
        ValueDefaultAnnotationHandler handler =
            resolveValueHandler(annotation.annotationType().getAnnotation(ValueDefaultAnnotation.class));

        // E.g. ValueDefaultInt(5) on a long parameter yields an Integer, which Spring's
        // isAssignableValue does not accept for long, so set-up fails; on an int or Integer
        // parameter it passes.
        return assertResolvedValue(
            handler.defaultValue(annotation, argCls),
            "Default value does not make argument type for ");
    }
    
    private ValueDefaultAnnotationHandler resolveValueHandler(ValueDefaultAnnotation ann)
        throws BeanMappingException {

        try {
            // A fresh handler is made per argument with its no-args constructor; any construction
            // failure becomes a BeanMappingException.
            return ann.valueGetter().newInstance();
        } catch (Exception e) {
            throw new BeanMappingException(e);
        }
    }
    
    private final Object assertResolvedValue(
        Object  value,
        String  message)
        throws BeanMappingException {

        if (!ClassUtils.isAssignableValue(argCls, value))
            throw new BeanMappingException(message + describeMapping());
        return value;
    }
    
    private final Object assertValue(Object o)
        throws TypeMappingException {
        
        if (!ClassUtils.isAssignableValue(argCls, o))
            throw new TypeMappingException(
                "Resulting value '" + o + "' cannot be assigned to " + describeMapping());
        return o;
    }
    
    private final StringTypeMapper resolveMapper(
        Class<?> cls, Class<? extends StringTypeMapper> mapper) 
        throws BeanMappingException {
        
        // Any mapper class assignable to DefaultStringTypeMapper, subtypes included, selects the
        // built-in mapper for the argument type and is never instantiated.
        if (DefaultStringTypeMapper.class.isAssignableFrom(mapper)) {
            StringTypeMapper typeMapper = StringTypeMapperHelper.getSimpleTypeMapper(cls);
            if (typeMapper == null)
                throw new BeanMappingException(
                    "Default RequestParameterTypeMapper can not map to objects of type: " + cls.getName());
            return typeMapper;
        }
         
       
        // Create an instance of the custom mapper
        try {
            // Custom mappers need an accessible no-args constructor; a failure here is wrapped as
            // a BeanMappingException.
            return mapper.newInstance();
        } catch (Exception e) {
            throw new BeanMappingException(e);
        }
    }
}
