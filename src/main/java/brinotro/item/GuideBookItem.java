/*
 * Adds a book item that opens the mod's guide screen on use. It does not consume or change the
 * held stack.
 */
package brinotro.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import brinotro.client.GuideClient;

/** The mod's manual: opens the Patchouli book in the chosen language. */
public class GuideBookItem extends Item {

    public GuideBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            // The guide screen exists only on the client, so the server side does nothing here. It
            // still returns the sided result, consume on the server and success on the client.
            GuideClient.open();
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
