// Stand-in for Minecraft's SoundSource: only what the Dorratra mod calls.
package net.minecraft.sounds;

public enum SoundSource { RECORDS, BLOCKS, NEUTRAL, PLAYERS, UI }
