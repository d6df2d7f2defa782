// Stand-in for the com.cim Swing utilities' DlgUtils, written from its callers in gub.*.
package com.cim.util.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DlgUtils {
	/**
	 * Calls the public no-argument method "on" + name of dlg, where name is the name of the
	 * component that fired the event (its action command when the source has no name); for
	 * example a button named "btnOk" calls onbtnOk().
	 */
	public static void invokeHandler(Object dlg, ActionEvent e) {
		Object source = e.getSource();
		String name = source instanceof Component ? ((Component)source).getName() : null;
		if (name == null) {
			name = e.getActionCommand();
		}
		Method handler;
		try {
			handler = dlg.getClass().getMethod("on" + name);
		}
		catch (NoSuchMethodException nsme) {
			System.err.println("DlgUtils: no handler on" + name + "() in " + dlg.getClass().getName());
			return;
		}
		try {
			handler.setAccessible(true);
			handler.invoke(dlg);
		}
		catch (InvocationTargetException ite) {
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException)cause;
			}
			if (cause instanceof Error) {
				throw (Error)cause;
			}
			cause.printStackTrace();
		}
		catch (IllegalAccessException iae) {
			iae.printStackTrace();
		}
	}
}
