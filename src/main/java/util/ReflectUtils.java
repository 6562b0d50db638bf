package util;

import java.lang.reflect.Method;

/**
 * Calls a method by reflection, also a non-public one; a failed call throws IllegalStateException.
 */
public class ReflectUtils {

	/**
	 * Invokes the method declared by clazz with the given parameter types on target (null for a
	 * static method) and returns its result.
	 *
	 * @param forceAccess make a non-public method callable first
	 */
	public static Object invokeMethod(Class<?> clazz, Object target, String methodName, Class<?>[] paramTypes,
									  Object[] args, boolean forceAccess) {
		try {
			Method method = clazz.getDeclaredMethod(methodName, paramTypes);
			if (forceAccess)
				method.setAccessible(true);
			return method.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("calling " + clazz.getName() + "." + methodName + " failed", e);
		}
	}
}
