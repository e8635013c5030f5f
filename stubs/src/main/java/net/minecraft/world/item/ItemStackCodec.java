// Stand-in for the saved and wire forms of Minecraft's ItemStack (item, count, damage and the changed components).
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

final class ItemStackCodec {
    private static final StreamCodec<RegistryFriendlyByteBuf, Item> ITEM = ByteBufCodecs.registry(Registries.ITEM);
    private static final StreamCodec<RegistryFriendlyByteBuf, DataComponentType<?>> TYPE =
            ByteBufCodecs.registry(Registries.DATA_COMPONENT_TYPE);

    private ItemStackCodec() {}

    static Codec<ItemStack> optionalCodec() {
        return Codec.of(new Codec.Encode<>() {
            public <T> DataResult<T> encode(DynamicOps<T> ops, ItemStack stack) {
                if (stack.isEmpty()) return DataResult.success(ops.createMap(Stream.empty()));
                List<Pair<T, T>> components = new ArrayList<>();
                for (Map.Entry<DataComponentType<?>, Object> entry : stack.patch.entrySet()) {
                    String name = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()).toString();
                    if (entry.getValue() == ItemStack.REMOVED) {
                        components.add(Pair.of(ops.createString("!" + name), ops.createMap(Stream.empty())));
                    } else if (entry.getKey().codec() != null) {
                        DataResult<T> value = encodeValue(ops, entry.getKey(), entry.getValue());
                        if (value.isError()) return value;
                        components.add(Pair.of(ops.createString(name), value.getOrThrow()));
                    }
                }
                List<Pair<T, T>> fields = new ArrayList<>();
                fields.add(Pair.of(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())));
                fields.add(Pair.of(ops.createString("count"), ops.createInt(stack.getCount())));
                // Damage is saved as its own field, whereas Minecraft saves it among the
                // components as minecraft:damage, so saved stacks from the two differ in shape.
                if (stack.damage() != 0) fields.add(Pair.of(ops.createString("damage"), ops.createInt(stack.damage())));
                if (!components.isEmpty()) fields.add(Pair.of(ops.createString("components"), ops.createMap(components.stream())));
                return DataResult.success(ops.createMap(fields.stream()));
            }
        }, new Codec.Decode<>() {
            public <T> DataResult<ItemStack> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<String, T> fields = named(ops, entries);
                    if (!fields.containsKey("id")) {
                        return fields.isEmpty() ? DataResult.success(ItemStack.EMPTY)
                                : DataResult.error(() -> "ItemStack without id");
                    }
                    Identifier id = Identifier.tryParse(ops.getStringValue(fields.get("id")).result().orElse(""));
                    if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return DataResult.error(() -> "Unknown item " + id);
                    int count = fields.containsKey("count") ? ops.getNumberValue(fields.get("count")).result().map(Number::intValue).orElse(1) : 1;
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
                    if (fields.containsKey("damage")) stack.damage(ops.getNumberValue(fields.get("damage")).result().map(Number::intValue).orElse(0));
                    if (fields.containsKey("components")) {
                        DataResult<Map<String, T>> components = ops.getMapValues(fields.get("components")).map(c -> named(ops, c));
                        if (components.isError()) return DataResult.error(() -> "Bad components of " + id);
                        for (Map.Entry<String, T> entry : components.getOrThrow().entrySet()) {
                            boolean removed = entry.getKey().startsWith("!");
                            Identifier name = Identifier.tryParse(removed ? entry.getKey().substring(1) : entry.getKey());
                            DataComponentType<?> type = name == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(name);
                            if (type == null) return DataResult.error(() -> "Unknown component " + entry.getKey());
                            if (removed) stack.remove(type);
                            else if (type.codec() != null) {
                                DataResult<?> set = decodeValue(ops, type, entry.getValue(), stack);
                                if (set.isError()) return DataResult.error(() -> "Bad component " + entry.getKey());
                            }
                        }
                    }
                    return DataResult.success(stack);
                });
            }
        });
    }

    private static <T> Map<String, T> named(DynamicOps<T> ops, Stream<Pair<T, T>> entries) {
        Map<String, T> named = new LinkedHashMap<>();
        entries.forEach(pair -> ops.getStringValue(pair.getFirst()).result().ifPresent(key -> named.put(key, pair.getSecond())));
        return named;
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        return type.codec().encodeStart(ops, (V) value);
    }

    private static <T, V> DataResult<V> decodeValue(DynamicOps<T> ops, DataComponentType<V> type, T input, ItemStack stack) {
        return type.codec().parse(ops, input).ifSuccess(value -> stack.set(type, value));
    }

    /** Count 0 stands for the empty stack; components without a stream codec are not sent. */
    static void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
        ByteBufCodecs.VAR_INT.encode(buf, stack.getCount());
        if (stack.isEmpty()) return;
        ITEM.encode(buf, stack.getItem());
        // Damage goes on the wire as its own number, whereas Minecraft sends it inside the
        // component changes.
        ByteBufCodecs.VAR_INT.encode(buf, stack.damage());
        List<Map.Entry<DataComponentType<?>, Object>> sent = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Object> entry : stack.patch.entrySet()) {
            if (entry.getKey().streamCodec() != null) sent.add(entry);
        }
        ByteBufCodecs.VAR_INT.encode(buf, sent.size());
        for (Map.Entry<DataComponentType<?>, Object> entry : sent) {
            TYPE.encode(buf, entry.getKey());
            Object value = stack.get(entry.getKey());
            // A flag per entry tells a set component from a removed one, unlike Minecraft, which
            // sends the set and the removed components as two separately counted lists.
            ByteBufCodecs.BOOL.encode(buf, value != null);
            if (value != null) encodeValue(buf, entry.getKey(), value);
        }
    }

    static ItemStack decode(RegistryFriendlyByteBuf buf) {
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        if (count <= 0) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(ITEM.decode(buf), count);
        stack.damage(ByteBufCodecs.VAR_INT.decode(buf));
        for (int i = ByteBufCodecs.VAR_INT.decode(buf); i > 0; i--) {
            DataComponentType<?> type = TYPE.decode(buf);
            if (ByteBufCodecs.BOOL.decode(buf)) decodeValue(buf, type, stack);
            else stack.remove(type);
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    private static <T> void decodeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, ItemStack stack) {
        stack.set(type, type.streamCodec().decode(buf));
    }
}
