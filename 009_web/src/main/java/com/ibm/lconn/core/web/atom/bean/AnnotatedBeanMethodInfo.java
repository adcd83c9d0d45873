/*
 * Wraps one reflected bean method so it can be called with arguments built from a request. The
 * constructor checks the return type when a model method map is given, then builds one argument
 * descriptor per parameter in declaration order; invoke asks each descriptor, in that same order,
 * for its value and calls the method reflectively.
 */
package com.ibm.lconn.core.web.atom.bean;

import com.ibm.lconn.core.web.atom.exception.TypeMappingException;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.abdera.protocol.server.RequestContext;
import org.apache.abdera.protocol.server.ResponseContext;

public final class AnnotatedBeanMethodInfo {
	
	private final List<AnnotatedBeanMethodArgInfo> paramInfo = new ArrayList<AnnotatedBeanMethodArgInfo>();
	private final Class<?> returnType;
	private final Method method;
	private final boolean requestMethod;

	public AnnotatedBeanMethodInfo(Class<?> beanClass, Method method, Map<String, AnnotatedBeanMethodInfo> modelMethods) throws BeanMappingException {
		this.method = method;
		// A non-null model method map turns on the ResponseContext return type check below; a null
		// map skips it.
		this.requestMethod = (modelMethods != null);
		
		 returnType = method.getReturnType();
		
		if (this.requestMethod) {
			if (!ResponseContext.class.isAssignableFrom(returnType)) {
				throw new BeanMappingException("Method  '" + method.getName() + "' does not have return type " + ResponseContext.class.getName());
			}
		}
		
		Annotation[][] annotations = method.getParameterAnnotations();
		Class<?>[] paramTypes = method.getParameterTypes();
		
		for (int i = 0; i < paramTypes.length; i++) {
			// The descriptor at index i must match parameter i, because invoke fills the argument
			// array by the same index.
			paramInfo.add(i, new AnnotatedBeanMethodArgInfo(beanClass, method, i, paramTypes[i], modelMethods, annotations[i]));
		}
		
	}

	public final Class<?> getReturnType() {
		return returnType;
	}

	public final Object invoke(Object bean, RequestContext context) throws Exception {
		Object[] args = new Object[paramInfo.size()];
		for (int i = 0 ; i < paramInfo.size(); i++) {
			args[i] = paramInfo.get(i).mapArg(bean, context);
		}
		
		try {
			return method.invoke(bean, args);
			
		} catch (InvocationTargetException e) {
			// Unwraps the bean's own exception so callers see it directly; Errors stay wrapped in
			// the InvocationTargetException.
			if (e.getCause() instanceof Exception) {
				throw (Exception)e.getCause();
			}
			throw e;
		
		} catch (IllegalArgumentException e) {			
			throw new TypeMappingException("Error invoking method " + method + " with args: " + Arrays.asList(args), e);
		}
		
	}

}
