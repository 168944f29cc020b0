// Stand-in for AppUpdater's Display: how a newer version would be announced.
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
