// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Dados sincronizados de uma entidade, por id do acessor. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Object owner;
    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataAccessor<?>> accessors;
    // mudados desde a última cópia para o cliente
    private final Set<Integer> dirty = new HashSet<>();

    private SynchedEntityData(Object owner, Map<Integer, Object> values, Map<Integer, EntityDataAccessor<?>> accessors) {
        this.owner = owner;
        this.values = values;
        this.accessors = accessors;
    }

    /** Id novo para a classe, depois dos ids das classes-mãe. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        // No upper bound is checked, unlike Minecraft, which rejects ids above 254.
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            if (LAST_ID.containsKey(c)) {
                id = LAST_ID.get(c) + 1;
                break;
            }
        }
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Dado não definido: " + accessor.id() + " em " + owner);
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (force || !Objects.equals(value, get(accessor))) {
            values.put(accessor.id(), value);
            dirty.add(accessor.id());
            if (owner instanceof SyncedDataHolder holder) holder.onSyncedDataUpdated(accessor);
        }
    }

    /** Host: a cópia no cliente recebe os valores da entidade do servidor (todos, ou os mudados desde a última vez). */
    public void assignValues(SynchedEntityData from, boolean all) {
        // Values move by reference through serializer.copy rather than through the codec as in
        // Minecraft's packets.
        for (int id : all ? from.values.keySet() : from.dirty) copy(from.accessors.get(id), from);
        from.dirty.clear();
    }

    private <T> void copy(EntityDataAccessor<T> accessor, SynchedEntityData from) { set(accessor, accessor.serializer().copy(from.get(accessor))); }

    public static class Builder {
        private final Object owner;
        private final Map<Integer, Object> values = new LinkedHashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(Object owner) { this.owner = owner; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Id de dado duplicado: " + accessor.id());
            values.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        /**
         * Unlike Minecraft, build does not require every id from zero to the highest one to be
         * defined.
         */
        public SynchedEntityData build() { return new SynchedEntityData(owner, values, accessors); }
    }
}
