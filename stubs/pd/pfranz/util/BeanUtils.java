// Stand-in for the pd.pfranz.util library's BeanUtils, written from its callers in gub.*.
package pd.pfranz.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BeanUtils {
	/**
	 * Copies every instance field of src's classes that dest also has (dest is of the same class
	 * or a subclass), so a subclass object can take over the state of its parent's object.
	 */
	public static void copyBeanFields(Object src, Object dest) throws IllegalAccessException {
		for (Class c = src.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (!c.isInstance(dest) || c.getName().startsWith("java.")) {
				continue;
			}
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				int mod = fields[i].getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				fields[i].setAccessible(true);
				fields[i].set(dest, fields[i].get(src));
			}
		}
	}
}
