package elrotix.wallpaper.live2d;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
