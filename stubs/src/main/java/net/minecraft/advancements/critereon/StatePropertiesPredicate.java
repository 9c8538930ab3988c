// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public record StatePropertiesPredicate(List<PropertyMatcher> properties) {
    public boolean matches(BlockState state) {
        for (PropertyMatcher m : properties) if (!m.matches(state)) return false;
        return true;
    }

    public record PropertyMatcher(String name, String value) {
        public boolean matches(BlockState state) {
            for (Property<?> p : state.getProperties())
                if (p.getName().equals(name)) return valueName(state, p).equals(value);
            return false;
        }

        private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> p) { return p.getName(state.getValue(p)); }
    }

    public static class Builder {
        private final List<PropertyMatcher> matchers = new ArrayList<>();

        public static Builder properties() { return new Builder(); }

        public Builder hasProperty(Property<?> property, String value) { matchers.add(new PropertyMatcher(property.getName(), value)); return this; }
        public Builder hasProperty(Property<Integer> property, int value) { return hasProperty(property, Integer.toString(value)); }
        public Builder hasProperty(Property<Boolean> property, boolean value) { return hasProperty(property, Boolean.toString(value)); }
        public <T extends Comparable<T> & StringRepresentable> Builder hasProperty(Property<T> property, T value) {
            return hasProperty(property, value.getSerializedName());
        }
        /**
         * Gives the predicate itself, still sharing the builder's list; Minecraft copies the
         * matchers and wraps the result in an Optional.
         */
        public StatePropertiesPredicate build() { return new StatePropertiesPredicate(matchers); }
    }
}
