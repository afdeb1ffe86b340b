package unnamed;

/**
 * Constant table of animation sequences. Entry [i][0] is a sequence id for Animation.setSequence
 * and GameController.createItem; the character preview plays them in turn.
 */
public interface Frames {
    // The ids are not in the tree; these are the first four sequences of an actor animation.
    static final short[][] sequences = new short[][]{{0}, {1}, {2}, {3}};
}
