package ua.Cydetix.GameDurak;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
