package com.alviria.topfanz;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name that includes this package, used for cloud-to-device messaging.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.alviria.topfanz.permission.C2D_MESSAGE";
    }
}
