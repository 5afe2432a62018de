// Stand-in for Minecraft's MinecraftServer: only what the Dorratra mod calls.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Holds the levels, players, commands and saved data; a tick ticks every level, then runs queued work. */
public class MinecraftServer implements Executor {
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipes = new RecipeManager();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    /** A flat overworld; the commands are gathered from the game bus. */
    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public boolean isDedicatedServer() { return dedicated; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    public RecipeManager getRecipeManager() { return recipes; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Collection<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** The server itself as a command source: full permission, output to the console. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(m -> System.out.println(m.getString()), overworld(), LevelBasedPermissionSet.OWNER, null);
    }

    /** Queues work for the end of the next tick. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        for (ServerLevel level : levels.values()) level.tick();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
