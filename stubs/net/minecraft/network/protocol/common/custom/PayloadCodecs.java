// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.network.protocol.common.custom;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** One direction's payload codecs: a payload goes over as its type id, then its codec's bytes. */
public final class PayloadCodecs {
    private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs =
            new LinkedHashMap<>();

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Registered twice: " + type.id());
    }

    public boolean has(Identifier id) { return codecs.containsKey(id); }

    public Iterable<Identifier> ids() { return codecs.keySet(); }

    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(id);
        if (codec == null) throw new IllegalStateException("Unregistered payload type " + id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buf.writeUtf(id.toString(), 32767);
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    public CustomPacketPayload decode(byte[] bytes) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        Identifier id = Identifier.tryParse(buf.readUtf(32767));
        var codec = codecs.get(id);
        if (codec == null) throw new DecoderException("Unknown payload type " + id);
        CustomPacketPayload payload = codec.decode(buf);
        if (buf.isReadable()) throw new DecoderException(buf.readableBytes() + " bytes left after " + id);
        return payload;
    }

    public void clear() { codecs.clear(); }
}
