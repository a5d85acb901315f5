// Stand-in for Minecraft's Prediction: whether an action is also predicted client-side.
package net.minecraft.util;

public enum Prediction { SERVER_ONLY }
