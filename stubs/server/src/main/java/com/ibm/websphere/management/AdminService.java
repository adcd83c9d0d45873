package com.ibm.websphere.management;

import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Stand-in for the application server's admin service: the cell and process names and the
 * server's MBeans.
 */
public interface AdminService {
	String getCellName();

	String getProcessName();

	Set queryNames(ObjectName name, QueryExp query);

	Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws javax.management.JMException;
}
