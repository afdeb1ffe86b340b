/*
 * Holds a count; the constructor ignores its AnimationSet argument.
 */
package unnamed;

final class ImageKey {

    int count;

    ImageKey(AnimationSet animationSet) {
    }
}
