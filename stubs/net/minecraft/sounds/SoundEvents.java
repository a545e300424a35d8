// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui.toast.challenge_complete");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");

    private SoundEvents() {}

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // The game builds a variable-range sound event here. This stub only registers a plain
        // SoundEvent holding the id.
        return BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id));
    }
}
