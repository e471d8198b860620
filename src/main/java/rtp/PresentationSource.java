package rtp;

/**
 * A presentation backed by a session description.
 */
public interface PresentationSource {

    /** The description, or null if there is none. */
    SessionDescription getSource();
}
