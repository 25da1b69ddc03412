// Stand-in for Minecraft 1.21.1 (MinecraftServer): world, players, commands, recipes; execute() queues, standinRunTasks() drains.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.minecraft.class_1863;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_3218 overworld = new class_3218(this);
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_1863 recipeManager = new class_1863();

    public class_3218 method_30002() { return overworld; }

    public class_3324 method_3760() { return playerManager; }

    public class_2170 method_3734() { return commandManager; }

    public class_1863 method_3772() { return recipeManager; }

    /** getCommandSource: the console, permission level 4. */
    public class_2168 method_3739() { return new class_2168(this, null, 4, "Server"); }

    /**
     * Always queues until standinRunTasks; Minecraft runs the task at once when called on the
     * server thread.
     */
    @Override public synchronized void execute(Runnable task) { tasks.add(task); }

    /** Stand-in extra: runs queued tasks, including ones they queue, until none are left. */
    public void standinRunTasks() {
        Runnable task;
        while ((task = poll()) != null) task.run();
    }

    private synchronized Runnable poll() { return tasks.poll(); }
}
