package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell SDK's show options; the stand-in shows nothing on screen, so they change nothing.
 */
public class TapsellShowOptions {

    public void setBackDisabled(boolean backDisabled) {
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void setRotationMode(int rotationMode) {
    }
}
