// Stand-in for Minecraft (the host): TextRenderer; class_332 draws its 9 px font.
package net.minecraft;

public class class_327 {
}
