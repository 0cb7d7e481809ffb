package com.rallavex.aleph.core.mapper;

import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.annotation.PropertyIgnore;
import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.aleph.core.nebula.mapper.NModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * moves values between models and rows. A model field maps to the property named by its
 * {@link Property}, else to its name in underscore case (a result column may also use the plain
 * field name); {@link PropertyIgnore}, static and transient fields are skipped. Other properties of
 * a model live in its props map.
 */
public final class Models {

    private Models() {
    }

    /** A vertex value as the engine answers it. */
    public static Model.V<String> vertex(String id, String label, Map<String, Object> props) {
        Model.V<String> v = new Model.V<>();
        v.id = id;
        v.label = label;
        v.props.putAll(props);
        return v;
    }

    /** The properties to save: the props map, overlaid with the non-null mapped fields. */
    public static Map<String, Object> properties(Model.V<?> model) {
        Map<String, Object> props = new LinkedHashMap<>(model.props());
        for (Field f : fields(model.getClass())) {
            Object value = get(f, model);
            if (value != null) {
                props.put(propertyName(f), value);
            }
        }
        return props;
    }

    /**
     * A result row as an instance of type. A row of one vertex or edge value fills the model from
     * it; otherwise columns id, label (and src, dst, rank for edges) fill the element, columns
     * matching a field fill the field, and the rest go to props.
     */
    @SuppressWarnings("unchecked")
    public static <T> T bind(Map<String, Object> row, Class<T> type) {
        T target = newInstance(type);
        Map<String, Object> columns = row;
        if (row.size() == 1 && row.values().iterator().next() instanceof Model.V) {
            Model.V<?> element = (Model.V<?>) row.values().iterator().next();
            columns = new LinkedHashMap<>(element.props());
            if (element instanceof Model.E && target instanceof Model.E) {
                Model.E<Object, Object, Object> e = (Model.E<Object, Object, Object>) target;
                e.src = ((Model.E<?, ?, ?>) element).src;
                e.dst = ((Model.E<?, ?, ?>) element).dst;
                e.rank = ((Model.E<?, ?, ?>) element).rank;
            } else if (target instanceof Model.V) {
                ((Model.V<Object>) target).id = element.id;
            }
            if (target instanceof Model.V) {
                ((Model.V<?>) target).setLabel(element.label);
                ((Model.V<?>) target).props.putAll(element.props);
            }
        }
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Field f : fields(type)) {
            fields.put(propertyName(f), f);
            fields.putIfAbsent(f.getName(), f);
        }
        for (Map.Entry<String, Object> column : columns.entrySet()) {
            String name = column.getKey();
            Object value = column.getValue();
            if (fields.containsKey(name)) {
                set(fields.get(name), target, value);
            } else if (target instanceof Model.E && ("src".equals(name) || "dst".equals(name) || "rank".equals(name))) {
                Model.E<Object, Object, Object> e = (Model.E<Object, Object, Object>) target;
                if ("src".equals(name)) {
                    e.src = value;
                } else if ("dst".equals(name)) {
                    e.dst = value;
                } else {
                    e.rank = value;
                }
            } else if (target instanceof Model.V && "id".equals(name)) {
                ((Model.V<Object>) target).id = value;
            } else if (target instanceof Model.V && "label".equals(name)) {
                ((Model.V<?>) target).setLabel(value == null ? null : value.toString());
            } else if (target instanceof Model.V && columns == row) {
                ((Model.V<?>) target).props.put(name, value);
            }
        }
        return target;
    }

    /** Mapped fields of the model class and its superclasses up to (excluding) the graph models. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class && c.getEnclosingClass() != Model.class
                && c.getEnclosingClass() != NModel.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isAnnotationPresent(PropertyIgnore.class)
                        && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static String propertyName(Field f) {
        Property p = f.getAnnotation(Property.class);
        if (p != null) {
            return p.value();
        }
        StringBuilder sb = new StringBuilder();
        for (char c : f.getName().toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Object get(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new AlephExecutionException("Cannot read " + f, e);
        }
    }

    private static void set(Field f, Object target, Object value) {
        Class<?> t = f.getType();
        Object v = value;
        if (value != null && !t.isInstance(value)) {
            if (t == String.class) {
                v = value.toString();
            } else if ((t == Long.class || t == long.class) && value instanceof Number) {
                v = ((Number) value).longValue();
            } else if ((t == Integer.class || t == int.class) && value instanceof Number) {
                v = ((Number) value).intValue();
            } else if ((t == Double.class || t == double.class) && value instanceof Number) {
                v = ((Number) value).doubleValue();
            } else if (!t.isPrimitive() || !(value instanceof Boolean)) {
                return;
            }
        }
        if (v == null && t.isPrimitive()) {
            return;
        }
        try {
            f.set(target, v);
        } catch (IllegalAccessException e) {
            throw new AlephExecutionException("Cannot write " + f, e);
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AlephExecutionException("Cannot instantiate " + type.getName(), e);
        }
    }
}
