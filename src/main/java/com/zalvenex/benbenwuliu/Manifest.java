/*
 * Holds one custom permission name as a string constant inside a nested permission class.
 */
package com.zalvenex.benbenwuliu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zalvenex.benbenwuliu.permission.JPUSH_MESSAGE";
    }
}
