/*
 * Routes tablet packets on the client: data refreshes an open TabletScreen for the same hand or
 * opens a new one when the payload asks, and alerts become toasts only when notifications are
 * enabled in the client config.
 */
package brinotro.client;

import net.minecraft.client.Minecraft;

import brinotro.config.PoeClientConfig;
import brinotro.network.TabletAlertPayload;
import brinotro.network.TabletDataPayload;

/** Client-side handlers for holo tablet packets. */
public final class TabletClient {
    private TabletClient() {}

    public static void accept(TabletDataPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof TabletScreen screen && screen.getHand() == payload.hand()) {
            screen.update(payload);
        } else if (payload.open()) {
            minecraft.setScreen(new TabletScreen(payload));
        }
    }

    public static void alert(TabletAlertPayload payload) {
        if (PoeClientConfig.TABLET_NOTIFICATIONS.get()) {
            Minecraft.getInstance().getToasts().addToast(new TabletToast(payload));
        }
    }
}
