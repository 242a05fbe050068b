// Part of the stand-in for Firebase's Realtime Database (com.google.firebase.database): turns Java
// values into tree nodes and back the way Firebase maps them. Objects map by their bean properties
// (public getters getX()/isX() and public fields; the leading capitals of the name are lower-cased,
// so isSeen() -> "seen" and getUserID() -> "userID"), lists are stored as maps keyed "0", "1", ...
// and read back as lists, numbers are stored as Long (whole) or Double, and ServerValue.TIMESTAMP
// becomes the current time.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {

    private Mapper() {
    }

    // ---- Java value -> tree node ----

    static Object toNode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                // The device clock stands in for the server's time, which Firebase fills in when
                // the write reaches the server.
                return System.currentTimeMillis();
            }
            TreeMap<String, Object> node = Tree.newMap();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                String key = (String) e.getKey();
                Tree.checkKey(key);
                putChild(node, key, toNode(e.getValue()));
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Collection) {
            TreeMap<String, Object> node = Tree.newMap();
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(node, String.valueOf(i++), toNode(item));
            }
            return node.isEmpty() ? null : node;
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        TreeMap<String, Object> node = Tree.newMap();
        // Annotations such as @Exclude and @PropertyName are not read here, while Firebase honours
        // them when mapping properties.
        for (Method m : value.getClass().getMethods()) {
            String name = getterProperty(m);
            if (name != null) {
                putChild(node, name, toNode(invoke(m, value)));
            }
        }
        for (Field f : value.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                    && !node.containsKey(f.getName())) {
                try {
                    putChild(node, f.getName(), toNode(f.get(value)));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Could not read field " + f.getName(), e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    private static Object number(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE && !Double.isInfinite(d)) {
                return (long) d;
            }
            return d;
        }
        return n.longValue();
    }

    private static Object invoke(Method m, Object target) {
        try {
            return m.invoke(target);
        } catch (Exception e) {
            throw new DatabaseException("Could not read property " + m.getName(), e);
        }
    }

    /** The property a public getter stands for, or null when the method is not one. */
    private static String getterProperty(Method m) {
        if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return propertyName(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2) {
            return propertyName(name.substring(2));
        }
        return null;
    }

    private static String setterProperty(Method m) {
        if (m.getParameterTypes().length != 1 || Modifier.isStatic(m.getModifiers())
                || !m.getName().startsWith("set") || m.getName().length() == 3) {
            return null;
        }
        return propertyName(m.getName().substring(3));
    }

    /** Lower-cases the leading run of capitals: "Seen" -> "seen", "UserID" -> "userID". */
    private static String propertyName(String stripped) {
        char[] chars = stripped.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // ---- tree node -> Java value ----

    /** Plain value: Map, List (for maps keyed 0..n), String, Long, Double or Boolean. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        List<Object> list = asList(map);
        if (list != null) {
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            result.put((String) e.getKey(), plain(e.getValue()));
        }
        return result;
    }

    /** A map whose keys are all indexes and at least half filled reads as a list. */
    private static List<Object> asList(Map<?, ?> map) {
        int max = -1;
        for (Object key : map.keySet()) {
            Integer index = Tree.intKey((String) key);
            if (index == null || index < 0) {
                return null;
            }
            max = Math.max(max, index);
        }
        if (max >= 2 * map.size()) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            list.add(plain(map.get(String.valueOf(i))));
        }
        return list;
    }

    static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            return convert(node, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            // An unresolved type variable gives the plain value here; Firebase resolves it from
            // the class's generic bindings or refuses the class, asking for a
            // GenericTypeIndicator.
            return plain(node);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            // Any Collection or Iterable target gets an ArrayList here; Firebase accepts List
            // types only and refuses other collections such as Set.
            if (Collection.class.isAssignableFrom(raw) || raw == Iterable.class) {
                return toList(node, p.getActualTypeArguments()[0]);
            }
            if (Map.class.isAssignableFrom(raw)) {
                // The key type argument is ignored here; Firebase refuses a Map type whose keys
                // are not String.
                return toMap(node, p.getActualTypeArguments()[1]);
            }
            return toBean(node, raw);
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) {
            return plain(node);
        }
        if (c == String.class) {
            if (node instanceof String) {
                return node;
            }
            throw cannotConvert(node, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (node instanceof Boolean) {
                return node;
            }
            throw cannotConvert(node, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            return toNumber(node, c);
        }
        if (c.isEnum()) {
            if (node instanceof String) {
                return enumValue(c, (String) node);
            }
            throw cannotConvert(node, c);
        }
        if (c.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (Collection.class.isAssignableFrom(c) || c == Iterable.class) {
            return toList(node, Object.class);
        }
        if (Map.class.isAssignableFrom(c)) {
            return toMap(node, Object.class);
        }
        return toBean(node, c);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> c, String name) {
        try {
            return Enum.valueOf((Class) c, name);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + name + "\"");
        }
    }

    private static DatabaseException cannotConvert(Object node, Type type) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                + " to " + type);
    }

    private static Object toNumber(Object node, Class<?> c) {
        if (!(node instanceof Number)) {
            throw cannotConvert(node, c);
        }
        Number n = (Number) node;
        if (c == Double.class || c == double.class) {
            return n.doubleValue();
        }
        if (c == Float.class || c == float.class) {
            return n.floatValue();
        }
        if (c == Long.class || c == long.class) {
            if (n.doubleValue() < Long.MIN_VALUE || n.doubleValue() > Long.MAX_VALUE) {
                throw cannotConvert(node, c);
            }
            return n.longValue();
        }
        if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
            throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
        }
        if (c == Integer.class || c == int.class) {
            return n.intValue();
        }
        if (c == Short.class || c == short.class) {
            return n.shortValue();
        }
        if (c == Byte.class || c == byte.class) {
            return n.byteValue();
        }
        throw cannotConvert(node, c);
    }

    private static List<Object> toList(Object node, Type elementType) {
        Object plain = plain(node);
        if (!(plain instanceof List)) {
            throw new DatabaseException("Expected a List while deserializing, but got a " + plain.getClass());
        }
        List<Object> result = new ArrayList<>();
        Map<?, ?> map = (Map<?, ?>) node;
        for (int i = 0; i < ((List<?>) plain).size(); i++) {
            result.add(convert(map.get(String.valueOf(i)), elementType));
        }
        return result;
    }

    private static Map<String, Object> toMap(Object node, Type valueType) {
        if (!(node instanceof Map)) {
            throw new DatabaseException("Expected a Map while deserializing, but got a " + node.getClass());
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            result.put((String) e.getKey(), convert(e.getValue(), valueType));
        }
        return result;
    }

    private static Object toBean(Object node, Class<?> c) {
        if (!(node instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + node.getClass().getName()
                    + " to type " + c.getName());
        }
        Object bean = newInstance(c);
        Map<String, Method> setters = new LinkedHashMap<>();
        Map<String, Boolean> getters = new HashMap<>();
        for (Method m : c.getMethods()) {
            String setter = setterProperty(m);
            if (setter != null && !setters.containsKey(setter)) {
                setters.put(setter, m);
            }
            String getter = getterProperty(m);
            if (getter != null) {
                getters.put(getter, true);
            }
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            String key = (String) e.getKey();
            Method setter = setters.get(key);
            try {
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = field(c, key);
                if (field != null && (Modifier.isPublic(field.getModifiers()) || getters.containsKey(key))) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                } else {
                    Log.w("Firebase", "No setter/field for " + key + " found on class " + c.getName());
                }
            } catch (DatabaseException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new DatabaseException("Could not set property " + key + " on " + c.getName(), ex);
            }
        }
        return bean;
    }

    private static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName()
                    + " does not define a no-argument constructor.");
        } catch (Exception e) {
            throw new DatabaseException("Could not create an instance of " + c.getName(), e);
        }
    }
}
