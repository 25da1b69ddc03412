// Stand-in for Minecraft 1.21.1 (class_8786 = RecipeEntry): a recipe with its id (the value is the recipe JSON).
package net.minecraft;

public record class_8786<T>(class_2960 comp_1932, T comp_1933) {}
