package brinotro.linker;

import java.util.List;

import net.minecraft.core.GlobalPos;

/**
 * Shared link-book behaviour for wireless energy sources: capacity,
 * duplicate checks and removal.
 */
public interface LinkSource {
    List<GlobalPos> getLinks();

    int getLinkTier();

    /** Called after the link book changes. */
    void onLinksChanged();

    default int getLinkLimit() {
        return WirelessLinks.limitFor(getLinkTier());
    }

    /** Links within the current limit; the rest stay dormant. */
    default int activeLinkCount() {
        return Math.min(getLinks().size(), getLinkLimit());
    }

    /**
     * Links past the limit stay in the book but are skipped; with limit 3, indices 0 to 2 are
     * active and 3 is dormant.
     */
    default boolean isLinkActive(int index) {
        return index < getLinkLimit();
    }

    default WirelessLinks.LinkResult addLink(GlobalPos target) {
        List<GlobalPos> links = getLinks();
        // The duplicate check runs before the capacity check, so re-linking a known receiver
        // reports ALREADY even when the book is full.
        if (links.contains(target)) {
            return WirelessLinks.LinkResult.ALREADY;
        }
        // Counts dormant entries too, so a source over its limit gains no links until some are
        // removed.
        if (links.size() >= getLinkLimit()) {
            return WirelessLinks.LinkResult.FULL;
        }
        links.add(target);
        onLinksChanged();
        return WirelessLinks.LinkResult.LINKED;
    }

    default boolean unlink(int index) {
        List<GlobalPos> links = getLinks();
        if (index < 0 || index >= links.size()) {
            return false;
        }
        links.remove(index);
        onLinksChanged();
        return true;
    }
}
