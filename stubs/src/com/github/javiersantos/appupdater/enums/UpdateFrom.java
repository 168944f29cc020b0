// Stand-in for AppUpdater's UpdateFrom: the store that would be checked for a newer version.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
