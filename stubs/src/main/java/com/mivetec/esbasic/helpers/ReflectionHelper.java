// Stand-in for the esbasic reflection helper.
package com.mivetec.esbasic.helpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectionHelper {
    /** Copies every instance field of source's class and its superclasses onto target. */
    public static void copyFields(Object source, Object target) {
        try {
            for (Class<?> c = source.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()))
                        continue;
                    f.setAccessible(true);
                    f.set(target, f.get(source));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
