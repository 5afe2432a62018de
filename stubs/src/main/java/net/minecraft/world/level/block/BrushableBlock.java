// Stand-in for Minecraft's BrushableBlock: suspicious sand and gravel, a kind the mod leaves alone.
package net.minecraft.world.level.block;

public class BrushableBlock extends Block {
    public BrushableBlock(Properties properties) {
        super(properties);
    }
}
