/*
 * Reports that a required model or parameter value was absent while building a bean method
 * argument. Both constructors build a localized message from the value type, name, bean class
 * name, method name and argument index, and keep those values for callers to read back. As a
 * TypeMappingException it counts as a bad request.
 */
package com.ibm.lconn.core.web.atom.exception;

import com.ibm.lconn.core.web.resources.Messages;

import java.lang.reflect.Method;

public class RequiredValueMissingException extends TypeMappingException {
	
	private static final long serialVersionUID = 7367115205498936598L;

	public static enum ValueType { MODEL, PARAM };
	
	/**
	 * Argument index to pass when the position is not known.
	 */
	public static final int UNDEF_ARG_INDEX = -1;

	private ValueType valueType;
	private Class<?> beanCls;
	private Method method;
	private int argIndex;
	private String name;

	public RequiredValueMissingException(ValueType type, String name, Class<?> beanCls, String methodName, int argIndex) {
		// Resolves the method from its name first; only public methods, including inherited ones,
		// are searched.
		this(type, name, beanCls, getMethod(beanCls, methodName), argIndex);
	}
	
	public RequiredValueMissingException(ValueType type, String name, Class<?> beanCls, Method method, int argIndex) {
		// The argument index is boxed into the message arguments, so UNDEF_ARG_INDEX appears as
		// -1.
		super(Messages.getBundle().getString("error.atom.annot.requiredValueMissing",
				new Object[] {type.toString(), name, beanCls.getName(), method.getName(), argIndex}));
		this.valueType = type;
		this.beanCls = beanCls;
		this.method = method;
		this.argIndex = argIndex;
		this.name = name;
	}

	private static Method getMethod(Class<?> beanCls, String methodName) {
		for (Method meth : beanCls.getMethods()) {
			if (meth.getName().equals(methodName)) {
				return meth;
			}
		}
		// An unknown name throws this coding error from inside the constructor, so no
		// RequiredValueMissingException is created.
		throw new CodingErrorException("Invalid method name: " + methodName);
	}

	public final int getArgIndex() {
		return argIndex;
	}

	public final Class<?> getBeanCls() {
		return beanCls;
	}

	public final Method getMethod() {
		return method;
	}

	public final String getName() {
		return name;
	}

	public final ValueType getValueType() {
		return valueType;
	}

}
