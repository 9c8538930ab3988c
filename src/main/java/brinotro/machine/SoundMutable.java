package brinotro.machine;

/** Máquinas cujo som pode ser silenciado. */
public interface SoundMutable {

    /**
     * MachineSounds reads this to block sounds and to send the state to watching players.
     */
    boolean isSoundMuted();

    void setSoundMuted(boolean muted);
}
