/*
 * Wraps either a class or an object and lets callers set fields, call methods and create instances
 * by name through reflection, with each step returning a new or the same wrapper so calls can be
 * chained. The static on factories load a class into a class wrapper, while results of calls and
 * constructors come back as object wrappers. Member lookup first tries an exact signature built
 * from the arguments' runtime classes, then falls back to scanning declared members for a
 * compatible one, walking superclasses for fields and methods. Reflection failures other than a
 * missing member are rethrown as ReflectException.
 */
package com.ixvabex.zuhvk.uabeba.pt.reflect;

import com.ixvabex.zuhvk.uabeba.pt.strings.StringDecoder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Reflect {
    /**
     * Filled once in the static block with eight entries, one per primitive type except void.
     */
    private static final Map<String, Class<?>> primitiveTypes = new HashMap<>();
    /**
     * True when object holds a Class to be treated statically; false when object is an instance,
     * possibly null, whose runtime class drives lookups.
     */
    private final boolean isClassRef;
    final Object object;

    static {
        primitiveTypes.put(StringDecoder.decode("", ""), byte.class);
        primitiveTypes.put(StringDecoder.decode("", ""), int.class);
        primitiveTypes.put(StringDecoder.decode("", ""), char.class);
        primitiveTypes.put(StringDecoder.decode("", ""), boolean.class);
        primitiveTypes.put(StringDecoder.decode("", ""), short.class);
        primitiveTypes.put(StringDecoder.decode("", ""), long.class);
        primitiveTypes.put(StringDecoder.decode("", ""), float.class);
        primitiveTypes.put(StringDecoder.decode("", ""), double.class);
    }

    /**
     * A null loader uses Class.forName with the caller's loader; otherwise the class is loaded and
     * initialized through the given loader. A missing class surfaces as ReflectException wrapping
     * the ClassNotFoundException.
     */
    private static Class<?> loadClass(String className, ClassLoader ldr) {
        try {
            return null == ldr ? Class.forName(className) : Class.forName(className, true, ldr);
        } catch (ClassNotFoundException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = className;
            throw new ReflectException(e);
        }
    }

    public static Reflect on(String name) {
        return wrapClass(loadClass(name, null));
    }

    public static Reflect on(String name, ClassLoader ldr) {
        return wrapClass(loadClass(name, ldr));
    }

    private static Reflect wrapClass(Class<?> clazz) {
        return new Reflect(clazz);
    }

    private static Reflect wrapObject(Object object) {
        return new Reflect(object);
    }

    private Reflect(Class<?> type) {
        this.object = type;
        this.isClassRef = true;
    }

    private Reflect(Object object) {
        this.object = object;
        this.isClassRef = false;
    }

    /**
     * For a class wrapper the stored Class is the type itself; for an object wrapper it is the
     * object's runtime class, so lookups start at the most derived class.
     */
    private Class<?> type() {
        return this.isClassRef ? (Class)this.object : this.object.getClass();
    }

    /**
     * getDeclaredField sees only fields declared on this exact class, including private ones, so
     * callers must walk superclasses themselves. A missing field yields null rather than an
     * exception.
     */
    private static Field findField(Class<?> type, String name) {
        try {
            return type.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            return null;
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = e.toString();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            Object[] args = {type.getName(), name};
            throw new ReflectException(e);
        }
    }


    /**
     * Maps each primitive to its wrapper class so assignability can be checked across boxing;
     * non-primitive classes pass through unchanged and null stays null.
     */
    private static Class<?> boxType(Class<?> clazz) {
        Class cls;
        if (clazz == null) {
            cls = null;
        } else if (!clazz.isPrimitive()) {
            cls = clazz;
        } else if (Boolean.TYPE == clazz) {
            cls = Boolean.class;
        } else if (Integer.TYPE == clazz) {
            cls = Integer.class;
        } else if (Long.TYPE == clazz) {
            cls = Long.class;
        } else if (Short.TYPE == clazz) {
            cls = Short.class;
        } else if (Byte.TYPE == clazz) {
            cls = Byte.class;
        } else if (Double.TYPE == clazz) {
            cls = Double.class;
        } else if (Float.TYPE == clazz) {
            cls = Float.class;
        } else if (Character.TYPE == clazz) {
            cls = Character.class;
        } else {
            cls = Void.TYPE == clazz ? Void.class : null;
        }
        return cls;
    }


    // A null argument matches any parameter type.
    private static boolean typesMatch(Class<?>[] paramTypes, Class<?>[] argTypes) {
        if (paramTypes.length != argTypes.length) {
            return false;
        } else {
            for(int i = 0; i < argTypes.length; ++i) {
                // Boxing both sides lets an int parameter accept an Integer argument, but there is
                // no widening: a long parameter checked against an Integer argument fails because
                // Long is not assignable from Integer.
                if (argTypes[i] != NullMarker.class && !boxType(paramTypes[i]).isAssignableFrom(boxType(argTypes[i]))) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Like findField, this searches only methods declared on the given class and needs the
     * parameter types to be identical, not merely compatible.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>[] types) {
        try {
            return type.getDeclaredMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = e.toString();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            Object[] args = {type.getName(), name};
            throw new ReflectException(e);
        }
    }

    /**
     * getConstructor only finds public constructors of the class, so non-public ones are left to
     * the declared-constructor scan in newInstance.
     */
    private static Constructor<?> findConstructor(Class<?> type, Class<?>[] types) {
        try {
            return type.getConstructor(types);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = e.toString();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = type.getName();
            throw new ReflectException(e);
        }
    }

    // Null values are represented by NullMarker so they match any parameter type.
    private static Class<?>[] typesOf(Object... values) {
        // A null varargs array is treated as no arguments, giving an empty type array that matches
        // only parameterless members.
        if (values == null) {
            return new Class[0];
        } else {
            Class[] types = new Class[values.length];

            for(int i = 0; i < values.length; ++i) {
                Object value = values[i];
                types[i] = value == null ? NullMarker.class : value.getClass();
            }

            return types;
        }
    }

    // Void methods return a wrapper around the receiver for chaining.
    private static Reflect invokeMethod(Method method, Object receiver, Object... args) {
        try {
            // Access checks are turned off so private and protected methods can be invoked.
            method.setAccessible(true);
            Object value = method.invoke(receiver, args);
            // For a static void method called through a class wrapper the receiver is null, so the
            // returned wrapper holds null.
            return method.getReturnType() == Void.TYPE ? wrapObject(receiver) : wrapObject(value);
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = e.toString();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = method.getName();
            throw new ReflectException(e);
        }
    }

    /**
     * The constructor is made accessible first so the non-public constructors found by newInstance
     * can be invoked.
     */
    private static Reflect invokeConstructor(Constructor<?> constructor, Object... args) {
        try {
            constructor.setAccessible(true);
            return wrapObject(constructor.newInstance(args));
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = e.toString();
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = constructor.getDeclaringClass().getName();
            throw new ReflectException(e);
        }
    }

    /**
     * The cast is unchecked, so a wrong target type only fails with ClassCastException where the
     * caller assigns the result.
     */
    public final <T> T get() {
        return (T) this.object;
    }

    /**
     * Writes the first field with this name found from the runtime or wrapped class upward; a
     * Reflect value is unwrapped so the field receives the underlying object.
     */
    public final Reflect set(String name, Object value) {
        try {
            Class<?> type = type();
            if (null == type) {
                throw new ReflectException(StringDecoder.decode("", ""));
            } else {
                // A field declared in a subclass hides one of the same name in a superclass,
                // because the walk stops at the first match.
                while (type != null) {
                    Field field = findField(type, name);
                    if (null != field) {
                        field.setAccessible(true);
                        field.set(this.object, value instanceof Reflect ? ((Reflect)value).object : value);
                        return this;
                    }

                    type = type.getSuperclass();
                }

                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                Object[] args = {name, this.type().getName()};
                throw new ReflectException(StringDecoder.decode("", ""));
            }
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * A null receiver is passed for class wrappers, so only static methods can be called that way;
     * an instance method then fails inside invoke and surfaces as ReflectException.
     */
    public final Reflect call(String name, Object... value) {
        Class<?>[] types = typesOf(value);
        Class<?> type = this.type();
        if (null == type) {
            throw new ReflectException(StringDecoder.decode("", ""));
        } else {
            // Exact signature first, walking up the hierarchy.
            while(type != null) {
                // The exact pass succeeds only when no argument is null and every parameter type
                // equals an argument's runtime class; a method taking int called with an Integer,
                // or taking Object called with a String, is missed here and found by the next
                // pass.
                Method m = findMethod(type, name, types);
                if (m != null) {
                    return invokeMethod(m, !this.isClassRef ? this.object : null, value);
                }

                type = type.getSuperclass();
            }

            // Then any method with a compatible signature.
            type = this.type();

            // Each class is scanned fully before its superclass, so a compatible method in a
            // subclass wins over one declared higher up.
            while(type != null) {
                Method[] methods = type.getDeclaredMethods();
                Method match = null;
                int length = methods.length;

                for(int i = 0; i < length; ++i) {
                    Method method = methods[i];
                    // When several overloads are compatible, the first one in getDeclaredMethods
                    // order is taken, and the platform does not define that order.
                    if (method.getName().equals(name) && typesMatch(method.getParameterTypes(), types)) {
                        match = method;
                        break;
                    }
                }

                if (match != null) {
                    return invokeMethod(match, !this.isClassRef ? this.object : null, value);
                }

                type = type.getSuperclass();
            }

            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            Object[] args = {name, this.type().getName()};
            throw new ReflectException(StringDecoder.decode("", ""));
        }
    }

    /**
     * Passes an empty argument array, so only methods with no parameters can match.
     */
    public final Reflect callNoArgs(String name) {
        return this.call(name);
    }

    /**
     * Creates an instance using only a no-argument constructor of the wrapped type itself.
     */
    public final Reflect newInstance() {
        Object[] args = new Object[0];
        Class<?>[] types = typesOf(args);
        Class<?> type = this.type();
        if (type == null) {
            throw new ReflectException(StringDecoder.decode("", ""));
        } else {
            // Public constructor with an exact signature first; constructors are not inherited,
            // so only the class itself is searched.
            Constructor c = findConstructor(type, types);
            if (c != null) {
                return invokeConstructor(c, args);
            }

            // Then any declared constructor with a compatible signature.
            Constructor[] constructors = type.getDeclaredConstructors();
            Constructor match = null;
            int length = constructors.length;

            for(int i = 0; i < length; ++i) {
                Constructor constructor = constructors[i];
                // With an empty type array any zero-parameter constructor matches, including
                // private ones that the public-only lookup above cannot see.
                if (typesMatch(constructor.getParameterTypes(), types)) {
                    match = constructor;
                    break;
                }
            }

            if (match != null) {
                return invokeConstructor(match, args);
            }

            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            (new Object[1])[0] = this.type().getName();
            throw new ReflectException(StringDecoder.decode("", ""));
        }
    }

}
