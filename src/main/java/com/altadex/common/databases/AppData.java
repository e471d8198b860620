package com.altadex.common.databases;

/** store the app settings */
public class AppData
{
    /** 0 auto, 1 portrait, 2 reverse landscape, 3 reverse portrait, 4 landscape */
    public int orientationMode;
    /** 0 uses the device's contacts, 1 the in-app phonebook */
    public int inAppPhonebook;
}
