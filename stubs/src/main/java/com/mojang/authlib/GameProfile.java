// Stand-in for authlib's GameProfile: only what the Dorratra mod calls.
package com.mojang.authlib;

public record GameProfile(java.util.UUID id, String name) {
}
