// Stand-in for Fabric Loader (the host).
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
