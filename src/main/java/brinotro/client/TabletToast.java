/*
 * Draws a fixed-width alert card for one TabletAlertPayload and keeps it visible for a set time.
 * render paints the background, a red left edge, the item icon and the truncated title and status
 * lines. On each call it also decides whether the toast should stay.
 */
package brinotro.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import brinotro.network.TabletAlertPayload;
import brinotro.registry.ModItems;

/** Corner notification for tablet alerts: icon, machine name, status and position. */
public class TabletToast implements Toast {
    /**
     * Milliseconds, scaled by the player's notification time multiplier; a multiplier of 2 keeps
     * the toast for 10 seconds.
     */
    private static final long DURATION = 5000;

    private final TabletAlertPayload alert;

    public TabletToast(TabletAlertPayload alert) {
        this.alert = alert;
    }

    @Override
    public int width() {
        return 200;
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent toasts, long timeSinceLastVisible) {
        int w = width(), h = height();
        g.fill(0, 0, w, h, 0xE0081A24);
        g.fill(0, 0, w, 1, 0xFF3AE8FF);
        g.fill(0, h - 1, w, h, 0xFF3AE8FF);
        g.fill(0, 0, 2, h, 0xFFFF5A5A); // error tint

        // An empty alert icon falls back to the first holo tablet item.
        ItemStack icon = alert.icon().isEmpty() ? new ItemStack(ModItems.HOLO_TABLETS.get(0).get()) : alert.icon();
        g.renderFakeItem(icon, 7, 8);

        Font font = toasts.getMinecraft().font;
        Component title = Component.translatable("toast.brinotro.tablet.title", alert.name());
        // Both text lines are cut to the width minus 32 pixels, which is 168 at the fixed width,
        // leaving room for the icon.
        g.drawString(font, font.plainSubstrByWidth(title.getString(), w - 32), 28, 6, 0xFF7FF4FF, false);
        String status = alert.status().getString() + "  (" + alert.pos().getX() + ", "
                + alert.pos().getY() + ", " + alert.pos().getZ() + ")";
        g.drawString(font, font.plainSubstrByWidth(status, w - 32), 28, 18, 0xFFFF8A8A, false);

        return timeSinceLastVisible >= DURATION * toasts.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }
}
