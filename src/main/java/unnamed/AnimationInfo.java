package unnamed;

/**
 * One effect animation sheet under /images/effect/: frameCount frames in one row, the anchor in
 * whole 16-pixel cells, and the time each frame is shown.
 */
final class AnimationInfo {
    String imageName;
    int anchorX;
    int anchorY;
    int frameCount;
    int[] frameDurations;

    AnimationInfo(String imageName, int anchorX, int anchorY, int frameCount, int[] frameDurations) {
        this.imageName = imageName;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.frameCount = frameCount;
        // The array is kept as given, not copied, so a later change to it changes the timing.
        this.frameDurations = frameDurations;
    }
}
