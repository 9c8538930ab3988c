// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.event;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class EventHooks {
    private EventHooks() {}

    // true = impacto cancelado
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, ray)).isCanceled();
    }

    // carga final do arco; -1 se cancelado
    public static int onArrowLoose(ItemStack bow, Level level, Player player, int charge, boolean hasAmmo) {
        ArrowLooseEvent event = NeoForge.EVENT_BUS.post(new ArrowLooseEvent(player, bow, level, charge, hasAmmo));
        return event.isCanceled() ? -1 : event.getCharge();
    }

    public static void firePlayerTickPre(Player player) { NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player)); }
    public static void firePlayerTickPost(Player player) { NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player)); }

    public static ItemTooltipEvent onItemTooltip(ItemStack stack, @Nullable Player player, List<Component> lines, TooltipFlag flag, Item.TooltipContext context) {
        return NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines, flag, context));
    }

    public static void onEntityLeaveLevel(Entity entity, Level level) { NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, level)); }
}
