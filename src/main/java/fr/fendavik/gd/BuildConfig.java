package fr.fendavik.gd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
