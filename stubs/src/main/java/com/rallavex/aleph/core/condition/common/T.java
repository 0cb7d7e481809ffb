package com.rallavex.aleph.core.condition.common;

import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.aleph.core.nebula.mapper.NModel;

import java.io.Serializable;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * what a traversal yields of an edge (E) or a vertex (inV, outV). it() yields the element itself;
 * select names properties, where "id", "label", "src", "dst" and "rank" mean the element's own
 * fields; selectAs also gives the column its alias.
 */
public final class T {

    /** A model getter such as NModel.E::src or Model.V::id; its method name is the property. */
    public interface Getter extends Function<NModel.E<?, ?, ?>, Object>, Serializable {
    }

    /** One yielded column: property name (null for the element itself) and alias. */
    public static final class Item {
        public final String name;
        public final String alias;

        Item(String name, String alias) {
            this.name = name;
            this.alias = alias;
        }
    }

    private final List<Item> items;

    private T(List<Item> items) {
        this.items = Collections.unmodifiableList(items);
    }

    public List<Item> items() {
        return items;
    }

    public static T it() {
        List<Item> items = new ArrayList<>();
        items.add(new Item(null, null));
        return new T(items);
    }

    public static T select(String... names) {
        List<Item> items = new ArrayList<>();
        for (String name : names) {
            items.add(new Item(name, null));
        }
        return new T(items);
    }

    public static T select(Getter... getters) {
        List<Item> items = new ArrayList<>();
        for (Getter getter : getters) {
            items.add(new Item(methodName(getter), null));
        }
        return new T(items);
    }

    public static T selectAs(String name, String alias) {
        List<Item> items = new ArrayList<>();
        items.add(new Item(name, alias));
        return new T(items);
    }

    private static String methodName(Getter getter) {
        try {
            Method writeReplace = getter.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            return ((SerializedLambda) writeReplace.invoke(getter)).getImplMethodName();
        } catch (ReflectiveOperationException e) {
            throw new AlephExecutionException("Not a method reference: " + getter, e);
        }
    }
}
