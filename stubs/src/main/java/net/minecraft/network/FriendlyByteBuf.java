// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Buffer de rede sobre o ByteBuf do netty (mesmo conteúdo; leitura e escrita por este objeto). */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public static ByteBuf writeUtf(ByteBuf buf, CharSequence text, int maxLength) {
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("Texto maior que " + maxLength);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
        return buf;
    }

    /**
     * Unlike Minecraft, which rejects an announced byte length above three times maxLength before
     * reading and throws DecoderException, this stub reads any length and checks only the decoded
     * character count.
     */
    public static String readUtf(ByteBuf buf, int maxLength) {
        int n = VarInt.read(buf);
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("Texto maior que " + maxLength);
        return s;
    }

    public static void writeAnyTag(ByteBuf buf, Tag tag) {
        try (ByteBufOutputStream out = new ByteBufOutputStream(buf)) {
            out.writeByte(tag.getId());
            if (tag.getId() != Tag.TAG_END) tag.write(out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No size quota limits the tag read here, unlike Minecraft, which reads it under an NBT
     * accounter.
     */
    public static Tag readAnyTag(ByteBuf buf) {
        try (ByteBufInputStream in = new ByteBufInputStream(buf)) {
            byte id = in.readByte();
            return id == Tag.TAG_END ? EndTag.INSTANCE : Tag.read(id, in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public FriendlyByteBuf writeVarInt(int value) { VarInt.write(this, value); return this; }
    public int readVarInt() { return VarInt.read(this); }
    public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, 32767); }
    public FriendlyByteBuf writeUtf(String text, int maxLength) { writeUtf(this, text, maxLength); return this; }
    public String readUtf() { return readUtf(32767); }
    public String readUtf(int maxLength) { return readUtf(this, maxLength); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
}
