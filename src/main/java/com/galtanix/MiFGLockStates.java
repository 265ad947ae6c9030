package com.galtanix;

/**
 * Marks the lock-screen state holder. MiFGEnvironment.getLockStyle reports 101 (system lock
 * screen), 102 (live wallpaper) or 103 (MIUI theme lock screen).
 */
public interface MiFGLockStates {
}
