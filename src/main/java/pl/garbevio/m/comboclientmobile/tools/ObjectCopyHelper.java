package pl.garbevio.m.comboclientmobile.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies field values from one object to another by reflection: every non-static, non-final field
 * declared in cls or its superclasses that both objects have.
 */
public final class ObjectCopyHelper {

    private ObjectCopyHelper() {
    }

    public static void copyFields(Object source, Object target, Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            if (!c.isInstance(source) || !c.isInstance(target)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, field.get(source));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot copy " + field, e);
                }
            }
        }
    }

    public static void copy(Object source, Object target, Class<?> cls) {
        copyFields(source, target, cls);
    }
}
