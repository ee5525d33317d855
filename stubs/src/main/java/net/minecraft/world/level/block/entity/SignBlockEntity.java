/* Stand-in of Minecraft's SignBlockEntity for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/** A sign's front and back text. */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58924_, pos, state);
    }

    public SignText m_277142_() { return frontText; } // getFrontText

    public boolean m_276956_(SignText text, boolean front) { // setText
        if (front) {
            if (text == frontText) return false;
            frontText = text;
        } else {
            if (text == backText) return false;
            backText = text;
        }
        m_6596_();
        return true;
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        frontText = readText(tag.m_128469_("front_text"));
        backText = readText(tag.m_128469_("back_text"));
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Minecraft also saves is_waxed and each side's colour and glow, but this stub writes only
        // each line's plain text.
        tag.m_128365_("front_text", writeText(frontText));
        tag.m_128365_("back_text", writeText(backText));
    }

    private static CompoundTag writeText(SignText text) {
        ListTag lines = new ListTag();
        for (int i = 0; i < 4; i++) {
            JsonObject json = new JsonObject();
            json.addProperty("text", text.m_276945_(i, false).getString());
            lines.add(StringTag.m_129297_(json.toString()));
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("messages", lines);
        return tag;
    }

    private static SignText readText(CompoundTag tag) {
        SignText text = new SignText();
        if (!(tag.m_128423_("messages") instanceof ListTag lines)) return text;
        for (int i = 0; i < Math.min(4, lines.size()); i++) {
            Tag line = lines.get(i);
            String plain = line.m_7916_();
            try {
                // Only a JSON object's text field is read, and other JSON that Minecraft parses,
                // such as a quoted string, is kept raw.
                plain = JsonParser.parseString(plain).getAsJsonObject().get("text").getAsString();
            } catch (RuntimeException notJson) {
                // kept as it is
            }
            text = text.m_276913_(i, Component.m_237113_(plain));
        }
        return text;
    }
}
