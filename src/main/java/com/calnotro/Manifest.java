package com.calnotro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calnotro.lean_on.permission.C2D_MESSAGE";
    }
}
