package com.alrovo.cashbox;

/**
 * Configuration de build pour ton application.
 * Ce fichier contient des informations sur l'application cible et le type de build.
 */
public final class BuildConfig {

    /**
     * Identifiant unique de l'application (package name).
     */
    public static final String APPLICATION_ID = "com.alrovo.cashbox";

    /**
     * Type de build actuel (debug, release, etc.).
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Indique si l'application est en mode debug.
     */
    public static final boolean DEBUG = false;

    /**
     * Version du code de l'application (associée à versionCode).
     */
    public static final int VERSION_CODE = 20;

    /**
     * Version lisible de l'application (associée à versionName).
     */
    public static final String VERSION_NAME = "1.1.1";
}
