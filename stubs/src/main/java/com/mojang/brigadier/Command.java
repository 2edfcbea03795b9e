// Stand-in for brigadier's command executor.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public interface Command {
    int run(CommandContext context);
}
