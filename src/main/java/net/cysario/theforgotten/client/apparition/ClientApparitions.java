/*
 * Keeps a client-side table of apparitions keyed by id. spawn adds or replaces an entry and vanish
 * removes it. Each end-of-tick pass drops expired entries and moves any charge in progress.
 * startCharge has to come after spawn for the same id, because it does nothing for an unknown id.
 * spotFactor reads the same table to score how directly and how closely the local player is
 * looking at the best-placed apparition.
 */
package net.cysario.theforgotten.client.apparition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "theforgotten", value = Dist.CLIENT)
public final class ClientApparitions {

    private ClientApparitions() {}

    /* ===================== True Apparition Skin ===================== */
    private static final ResourceLocation TRUE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("theforgotten", "textures/entity/apparition.png");
    // Classic (non-slim) model
    private static final boolean TRUE_SLIM_MODEL = false;

    /**
     * Mutable state for one apparition. While charging, pos is rewritten every tick, and the
     * charge fields only matter while charging is true.
     */
    private static class Apparition {
        Vec3 pos;
        float yRot;
        String skin;
        UUID mimic;
        String mimicName;
        /**
         * The world tick at or after which the tick handler removes this entry.
         */
        long dieTick;
        RemotePlayer rp;

        String displayName; // cryptic display label used when mimic == null
        boolean charging;
        long chargeStartTick;
        long chargeEndTick;
        Vec3 chargeStartPos;
        Vec3 chargeTargetPos;
    }

    private static final Map<UUID, Apparition> ACTIVE = new HashMap<>();

    public static void spawn(UUID id, Vec3 pos, float yRot, String skinType,
                             UUID mimicPlayer, String mimicName, int lifetimeTicks) {
        Apparition a = new Apparition();
        a.pos = pos;
        a.yRot = yRot;
        a.skin = skinType;
        a.mimic = mimicPlayer;
        a.mimicName = mimicName;
        // Expiry is an absolute tick, the current world tick plus the lifetime: spawning at tick
        // 1000 with 200 ticks gives dieTick 1200. With no world loaded the entry never expires on
        // its own and has to be vanished.
        a.dieTick = Minecraft.m_91087_().f_91073_ != null
                ? Minecraft.m_91087_().f_91073_.m_46467_() + lifetimeTicks
                : Long.MAX_VALUE;
        if (mimicPlayer == null) a.displayName = randomCrypticName();
        // An existing entry with the same id is replaced, not merged.
        ACTIVE.put(id, a);
    }

    public static void vanish(UUID id) {
        ACTIVE.remove(id);
    }

    /** Returns 0..1 “spot factor” based on look direction & proximity. */
    public static double spotFactor() {
        var mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null || ACTIVE.isEmpty()) return 0.0;

        Vec3 eye = mc.f_91074_.m_20182_().m_82520_(0.0, mc.f_91074_.m_20192_(), 0.0);
        Vec3 look = mc.f_91074_.m_20154_().m_82541_();

        double best = 0.0;
        double cosThresh = Math.cos(Math.toRadians(15.0)); // 15° view cone

        for (Apparition a : ACTIVE.values()) {
            Vec3 to = a.pos.m_82546_(eye);
            double dist = to.m_82553_();
            // Skips an apparition sitting on the eye point, where the direction would mean
            // dividing by nearly zero.
            if (dist < 0.0001) continue;
            Vec3 dir = to.m_82490_(1.0 / dist);
            double dot = look.m_82526_(dir);
            // Maps the cosine between the view and the direction to the apparition from the cone
            // edge (0) to dead centre (1), so anything more than 15° off scores 0.
            double look01 = Mth.m_14008_((dot - cosThresh) / (1.0 - cosThresh), 0.0, 1.0);
            // Full strength within 6 blocks, falling linearly to 0 at 24. For example, dead ahead
            // at 15 blocks gives 1 × 0.5 = 0.5.
            double dist01 = Mth.m_14008_((24.0 - dist) / 18.0, 0.0, 1.0); // nearer = stronger
            // The strongest single apparition wins; scores are not added together.
            best = Math.max(best, look01 * dist01);
        }
        return best;
    }

    /* ===================== Client tick: natural despawn ===================== */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Runs once per tick, in the end phase only.
        if (e.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        long now = mc.f_91073_.m_46467_();
        Iterator<Map.Entry<UUID, Apparition>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Apparition> en = it.next();
            Apparition a = en.getValue();

            if (now >= a.dieTick) {
                // Removal goes through the iterator so the map can shrink mid-loop without a
                // concurrent-modification failure.
                it.remove();
                continue;
            }

            // --- lean-in charge motion ---
            if (a.charging) {
                if (now >= a.chargeEndTick) {
                    a.pos = a.chargeTargetPos;
                    a.charging = false;
                } else {
                    double span = Math.max(1L, a.chargeEndTick - a.chargeStartTick);
                    double t = Mth.m_14008_((now - a.chargeStartTick) / span, 0.0, 1.0);
                    // The ease starts slow and speeds up. With 20 ticks, at tick 10 t = 0.5 and
                    // ease ≈ 0.29, so the apparition is about 29% of the way to its target.
                    double ease = 1.0 - Math.cos(t * Math.PI * 0.5); // easeInSine
                    a.pos = new Vec3(
                            Mth.m_14139_(ease, a.chargeStartPos.f_82479_, a.chargeTargetPos.f_82479_),
                            Mth.m_14139_(ease, a.chargeStartPos.f_82480_, a.chargeTargetPos.f_82480_),
                            Mth.m_14139_(ease, a.chargeStartPos.f_82481_, a.chargeTargetPos.f_82481_)
                    );
                }
            }
        }
    }

    /* ===================== Cryptic labels (for anon apparitions) ===================== */
    private static String randomCrypticName() {
        // Seeded from the nanosecond clock on each call, so each anonymous apparition gets its own
        // label.
        Random r = new Random(System.nanoTime());

        String[] base  = {"\u16BE","\u16B1","\u16DF","\u16DE","\u0416","\u0496","\u046A","\u0472","\u0480",
                "\u04DC","\u04D6","\u0489","\u25FC","\u25C6","\u25C7","\u25CF","\u25D6","\u25D7","\u25A3","\u25A9"};
        String[] combining = {"\u0300","\u0301","\u0302","\u0303","\u0304","\u0307","\u0308","\u0309",
                "\u030A","\u0316","\u0317","\u031A","\u0334","\u0335","\u0336","\u0346","\u0350","\u0489"};
        String[] zeroWidth = {"", "\u200B", "\u200C", "\u200D"};

        // Each label has 3 to 5 groups, and each group is one base symbol, 1 to 3 combining marks
        // and one pick from the zero-width table.
        int len = 3 + r.nextInt(3);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(base[r.nextInt(base.length)]);
            int k = 1 + r.nextInt(3);
            for (int j = 0; j < k; j++) sb.append(combining[r.nextInt(combining.length)]);
            sb.append(zeroWidth[r.nextInt(zeroWidth.length)]);
        }
        return sb.toString();
    }

    /* ===================== Render ===================== */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
    }

    /**
     * Needs the apparition to be spawned already; an unknown id, or a missing world or player,
     * makes the call do nothing.
     */
    public static void startCharge(UUID id, int durationTicks) {
        var mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) return;
        Apparition a = ACTIVE.get(id);
        if (a == null) return;

        long now = mc.f_91073_.m_46467_();
        // player torso point
        Vec3 feet  = mc.f_91074_.m_20182_();
        Vec3 look  = mc.f_91074_.m_20154_().m_82541_();
        Vec3 torso = feet.m_82520_(0.0, 1.55, 0.0);                 // ~eye/chest height
        // The target is fixed when this is called, 1.55 above the player's feet and 0.18 along the
        // look direction, so later player movement does not change it.
        Vec3 target = torso.m_82549_(look.m_82490_(0.18));         // lean close

        a.charging = true;
        a.chargeStartTick = now;
        a.chargeEndTick   = now + Math.max(1, durationTicks);
        // Starts from wherever the apparition is now, so a restarted charge continues from its
        // mid-charge position.
        a.chargeStartPos  = a.pos;
        a.chargeTargetPos = target;
    }

}
