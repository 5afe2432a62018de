// Stand-in for Mojang's RenderPipeline: only what the Dorratra mod calls.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
