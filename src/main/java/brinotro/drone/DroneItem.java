package brinotro.drone;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import brinotro.material.PoeMaterial;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.registry.ModDataComponents;

/**
 * The stored drone. Click: deploys the drone (the item becomes a shell with the
 * same UUID); with the drone deployed, a click toggles follow/stay and Shift +
 * click stores it back. Energy and modules live in the stack's components;
 * the UUID, the target mode and the inventory in its custom data.
 */
public class DroneItem extends Item implements ModularItem {

    private final PoeMaterial material;

    public DroneItem(PoeMaterial material, Properties properties) {
        super(properties);
        this.material = material;
    }

    public PoeMaterial getMaterial() {
        return material;
    }

    public DroneStats stats() {
        return DroneStats.of(material);
    }

    @Override
    public int moduleSlots(ItemStack piece) {
        return stats().slots();
    }

    @Override
    public int maxModuleLevel(ItemStack piece) {
        return 1;
    }

    /** Copy of the drone's data ({@code Id}, {@code Deployed}, {@code Target}, {@code Inventory}). */
    public static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    public static void setData(ItemStack stack, CompoundTag data) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    }

    /** The drone's UUID; the first query picks a random one and writes it to the stack. */
    public static UUID droneId(ItemStack stack) {
        CompoundTag data = data(stack);
        if (!data.hasUUID("Id")) {
            data.putUUID("Id", UUID.randomUUID());
            setData(stack, data);
        }
        return data.getUUID("Id");
    }

    public static int getEnergy(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
    }

    /** Is the stack the shell of a deployed drone? */
    public static boolean isDeployed(ItemStack stack) {
        return data(stack).getBoolean("Deployed");
    }

    public static boolean hasModule(List<InstalledModule> modules, DroneModule module) {
        for (InstalledModule installed : modules) {
            if (installed.asItem() instanceof DroneModuleItem item && item.module() == module) {
                return true;
            }
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server && player instanceof ServerPlayer serverPlayer) {
            useServer(server, serverPlayer, stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** The click on the server: deploys, toggles the mode or stores the drone. */
    public void useServer(ServerLevel level, ServerPlayer player, ItemStack stack) {
        if (!isDeployed(stack)) {
            DroneEntity.deploy(level, player, stack);
            return;
        }
        UUID id = droneId(stack);
        DroneEntity drone = DroneEntity.find(level.getServer(), id);
        if (drone != null) {
            if (player.isShiftKeyDown()) {
                drone.returnToItem();
            } else {
                drone.toggleMode(player);
            }
            return;
        }
        // Outside the loaded areas: tells where the drone was last seen.
        DroneRegistry.Entry at = DroneRegistry.get(level.getServer()).where(id);
        Component message = at == null
                ? Component.translatable("message.brinotro.drone.lost")
                : Component.translatable(at.dropped() ? "message.brinotro.drone.dropped_at"
                        : "message.brinotro.drone.last_seen",
                        at.pos().getX(), at.pos().getY(), at.pos().getZ(), at.dimension().toString());
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.GOLD), true);
    }
}
