// Stand-in for Minecraft's PlayerTeam: a scoreboard team's name and colour.
package net.minecraft.world.scores;

public record PlayerTeam(String name, int color) {
}
