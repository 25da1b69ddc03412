// Stand-in for Architectury API 13: the physical side the game runs on.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
