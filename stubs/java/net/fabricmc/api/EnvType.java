// Stand-in for Fabric Loader API (EnvType): the physical side a declaration belongs to.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
