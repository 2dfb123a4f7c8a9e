// Stand-in for Fabric Loader (the host): marks client-only classes.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
