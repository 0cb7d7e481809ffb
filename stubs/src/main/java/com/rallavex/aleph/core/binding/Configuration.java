package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.mapper.VMapper;
import com.rallavex.aleph.core.session.AlephSessionTemplate;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * the registry of mapper interfaces. mapper() gives a registered {@link VMapper} interface an
 * implementation that runs its calls through a session template.
 */
public class Configuration {

    private final Set<Class<?>> mappers = ConcurrentHashMap.newKeySet();

    public void addMapper(Class<?> type) {
        mappers.add(type);
    }

    @SuppressWarnings("unchecked")
    public <M> M mapper(Class<M> type, AlephSessionTemplate sessionTemplate) {
        if (!mappers.contains(type)) {
            throw new AlephExecutionException("Mapper " + type.getName() + " is not registered");
        }
        Class<?> model = modelClass(type);
        String simple = model.getSimpleName().replaceFirst("(VertexDO|DO)$", "");
        String label = simple.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
        return (M) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> invoke(type, model, label, sessionTemplate, proxy, method, args));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object invoke(Class<?> type, Class<?> model, String label, AlephSessionTemplate template,
                                 Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "selectById":
                return template.selectOne(AlephWrappers.fetchV(label, String.valueOf(args[0])).render(), model);
            case "selectByIds":
                Collection<Object> ids = (Collection<Object>) args[0];
                return template.selectList(AlephWrappers.fetchV(label, ids.stream().map(String::valueOf)
                        .collect(java.util.stream.Collectors.toList())).render(), model);
            case "deleteByIds":
                template.delete(AlephWrappers.deleteV(label, ((Collection<Object>) args[0]).stream().map(String::valueOf)
                        .collect(java.util.stream.Collectors.toList())));
                return null;
            case "save":
                template.save(AlephWrappers.saveV(label, (Collection<? extends Model.V<?>>) (Collection) args[0]));
                return null;
            case "toString":
                return type.getName() + "(" + label + ")";
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                throw new AlephExecutionException("Unsupported mapper method " + method);
        }
    }

    private static Class<?> modelClass(Class<?> type) {
        for (Type t : type.getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == VMapper.class) {
                return (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        throw new AlephExecutionException(type.getName() + " does not extend VMapper<Model, Id>");
    }
}
