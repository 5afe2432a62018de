/*
 * Builds every gesture animation once, in the static initializer, and keeps them in an enum map
 * that of() reads from. Keyframes are written as K records through k() for smooth Catmull-Rom keys
 * or lin() for straight linear ones, and rot() and pos() turn a run of them into a rotation or
 * position channel for one bone. Each gesture's builder gets channels per bone name and is built
 * into the map under its Gesture.
 */
package com.dorratra.client;

import com.dorratra.entity.Gesture;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframed gestures built in code from the vanilla animation channel primitives. Angles in degrees.
 */
public final class DorratraAnimations {
	/**
	 * Filled only in the static block below; any gesture not put here has no entry.
	 */
	private static final Map<Gesture, AnimationDefinition> ALL = new EnumMap<>(Gesture.class);

	/**
	 * The bones that all get the same vertical hop in the CELEBRATE loop.
	 */
	private static final String[] BODY = {"head", "torso", "right_arm", "left_arm", "right_leg", "left_leg"};

	/**
	 * One keyframe: its time in seconds, three channel values, and whether to interpolate linearly
	 * into it.
	 */
	private record K(float t, float x, float y, float z, boolean linear) {}

	private static K k(float t, float x, float y, float z) {
		return new K(t, x, y, z, false);
	}

	private static K lin(float t, float x, float y, float z) {
		return new K(t, x, y, z, true);
	}

	/**
	 * Values are converted with degreeVec, so the keys given in degrees become the rotation the
	 * channel stores.
	 */
	private static AnimationChannel rot(K... keys) {
		Keyframe[] frames = new Keyframe[keys.length];
		for (int i = 0; i < keys.length; i++) {
			K k = keys[i];
			frames[i] = new Keyframe(k.t, KeyframeAnimations.degreeVec(k.x, k.y, k.z), interp(k));
		}
		return new AnimationChannel(AnimationChannel.Targets.ROTATION, frames);
	}

	private static AnimationChannel pos(K... keys) {
		Keyframe[] frames = new Keyframe[keys.length];
		for (int i = 0; i < keys.length; i++) {
			K k = keys[i];
			frames[i] = new Keyframe(k.t, KeyframeAnimations.posVec(k.x, k.y, k.z), interp(k));
		}
		return new AnimationChannel(AnimationChannel.Targets.POSITION, frames);
	}

	private static AnimationChannel.Interpolation interp(K k) {
		return k.linear ? AnimationChannel.Interpolations.LINEAR : AnimationChannel.Interpolations.CATMULLROM;
	}

	static {
		// BOOT - head dips and lifts, tilts side to side; arms swing up and out, then settle.
		AnimationDefinition.Builder boot = AnimationDefinition.Builder.withLength(1.7f);
		// For the first 0.5 s the head holds tipped forward at 14 degrees, then snaps back past
		// level to -10 and settles before the side-to-side tilts.
		boot.addAnimation("head", rot(
				k(0f, 14, 0, 0), k(0.5f, 14, 0, 0),
				k(0.65f, -10, 0, 0), k(0.8f, 5, 0, 0),
				k(0.95f, 0, 0, 0),
				k(1.2f, 0, 0, -6), k(1.45f, 0, 0, 6),
				k(1.7f, 0, 0, 0)));
		// Linear keys make the rise between 0.5 and 0.62 s a straight, quick lift out of the
		// lowered start.
		boot.addAnimation("head", pos(
				lin(0f, 0, -1.6f, 0), lin(0.5f, 0, -1.6f, 0),
				lin(0.62f, 0, 0, 0), lin(0.78f, 0, 0, 0),
				lin(1.7f, 0, 0, 0)));
		// The torso starts lowered by only 0.6, against the head's 1.6, so the head sinks further
		// into the body.
		boot.addAnimation("torso", pos(                       // same beat as the head
				lin(0f, 0, -0.6f, 0), lin(0.5f, 0, -0.6f, 0),
				lin(0.62f, 0, 0, 0), lin(0.78f, 0, 0, 0),
				lin(1.7f, 0, 0, 0)));
		boot.addAnimation("right_arm", rot(
				k(0f, 18, 0, -6), k(0.5f, 18, 0, -6),
				k(0.68f, -35, 0, 30), k(0.85f, 6, 0, 0),
				k(1f, 0, 0, 0), k(1.7f, 0, 0, 0)));
		// Mirrors the right arm, with the z angles negated.
		boot.addAnimation("left_arm", rot(
				k(0f, 18, 0, 6), k(0.5f, 18, 0, 6),
				k(0.68f, -35, 0, -30), k(0.85f, 6, 0, 0),
				k(1f, 0, 0, 0), k(1.7f, 0, 0, 0)));
		ALL.put(Gesture.BOOT, boot.build());

		// CELEBRATE - two hops, arms up, head nods, leg kicks.
		AnimationDefinition.Builder cheer = AnimationDefinition.Builder.withLength(1.3f);
		for (String bone : BODY) {
			// The upper body crouches and squashes on landings; the legs only hop.
			boolean legs = bone.endsWith("_leg");
			// For "torso", crouch is -1.3 and squash -0.9; for "right_leg", both are 0, so keys 1,
			// 4 and 7 stay at rest and the legs only rise, by 3.4 on the first hop and 2.6 on the
			// second.
			float crouch = legs ? 0 : -1.3f, launch = 3.4f, squash = legs ? 0 : -0.9f;
			// Ten keys in rising time, the last at 1.3 s to match the animation's length, so every
			// bone ends back at rest.
			K[] p = new K[10];
			p[0] = lin(0f, 0, 0, 0);
			p[1] = lin(0.1f, 0, crouch, 0);
			p[2] = lin(0.24f, 0, launch, 0);
			p[3] = lin(0.4f, 0, 0, 0);
			p[4] = lin(0.46f, 0, squash, 0);    // landing squash
			p[5] = lin(0.6f, 0, 2.6f, 0);
			p[6] = lin(0.76f, 0, 0, 0);
			p[7] = lin(0.84f, 0, squash, 0);
			p[8] = lin(0.96f, 0, 0, 0);
			p[9] = lin(1.3f, 0, 0, 0);
			cheer.addAnimation(bone, pos(p));
		}
		// The arm swings up to around 120 degrees on z, then pulses between 100 and 125 through
		// the hops before dropping at the end.
		cheer.addAnimation("right_arm", rot(
				k(0f, 0, 0, 0), k(0.1f, 10, 0, 20), k(0.2f, -20, 0, 120),
				k(0.3f, -20, 0, 100), k(0.45f, -20, 0, 125), k(0.6f, -20, 0, 100),
				k(0.8f, -20, 0, 125), k(1f, -20, 0, 115), k(1.3f, 0, 0, 0)));
		cheer.addAnimation("left_arm", rot(
				k(0f, 0, 0, 0), k(0.1f, 10, 0, -20), k(0.2f, -20, 0, -120),
				k(0.3f, -20, 0, -100), k(0.45f, -20, 0, -125), k(0.6f, -20, 0, -100),
				k(0.8f, -20, 0, -125), k(1f, -20, 0, -115), k(1.3f, 0, 0, 0)));
		cheer.addAnimation("head", rot(k(0f, 0, 0, 0), k(0.15f, -14, 0, 0),
				k(0.55f, -10, 0, 8), k(0.9f, -8, 0, -8), k(1.3f, 0, 0, 0)));
		// The leg kicks back at 0.24 and 0.6 s, the same times as the two hop peaks in the
		// position keys.
		cheer.addAnimation("right_leg", rot(
				k(0f, 0, 0, 0), k(0.1f, 0, 0, 0),
				k(0.24f, -28, 0, 0), k(0.4f, 0, 0, 0), k(0.6f, -22, 0, 0), k(0.76f, 0, 0, 0), k(1.3f, 0, 0, 0)));
		cheer.addAnimation("left_leg", rot(
				k(0f, 0, 0, 0), k(0.1f, 0, 0, 0),
				k(0.24f, -28, 0, 0), k(0.4f, 0, 0, 0), k(0.6f, -22, 0, 0), k(0.76f, 0, 0, 0), k(1.3f, 0, 0, 0)));
		ALL.put(Gesture.CELEBRATE, cheer.build());

		// SHRUG - arms out to the sides, shoulders lifted, head sinking and tilting.
		AnimationDefinition.Builder shrug = AnimationDefinition.Builder.withLength(1.1f);
		shrug.addAnimation("right_arm", rot(k(0f, 0, 0, 0), k(0.22f, -20, 0, 40),
				k(0.75f, -20, 0, 40), k(1.1f, 0, 0, 0)));
		shrug.addAnimation("left_arm", rot(k(0f, 0, 0, 0), k(0.22f, -20, 0, -40),
				k(0.75f, -20, 0, -40), k(1.1f, 0, 0, 0)));
		// Each arm gets a position channel alongside its rotation, so the raise is a lift as well
		// as a turn.
		for (String arm : new String[] {"right_arm", "left_arm"}) {
			shrug.addAnimation(arm, pos(k(0f, 0, 0, 0), k(0.22f, 0, 1.0f, 0), // the shoulder lift
					k(0.75f, 0, 1.0f, 0), k(1.1f, 0, 0, 0)));
		}
		shrug.addAnimation("head", pos(                       // head sinks between the shoulders
				k(0f, 0, 0, 0), k(0.22f, 0, -0.8f, 0),
				k(0.75f, 0, -0.8f, 0), k(1.1f, 0, 0, 0)));
		shrug.addAnimation("head", rot(k(0f, 0, 0, 0), k(0.25f, 4, 0, 16),
				k(0.75f, 4, 0, 16), k(1.1f, 0, 0, 0)));
		ALL.put(Gesture.SHRUG, shrug.build());

		// STRETCH - arms raised high, torso and head leaning back, then easing out.
		AnimationDefinition.Builder stretch = AnimationDefinition.Builder.withLength(1.7f);
		stretch.addAnimation("right_arm", rot(k(0f, 0, 0, 0), k(0.4f, -25, 0, 140),
				k(1.15f, -25, 0, 148), k(1.7f, 0, 0, 0)));
		stretch.addAnimation("left_arm", rot(k(0f, 0, 0, 0), k(0.4f, -25, 0, -140),
				k(1.15f, -25, 0, -148), k(1.7f, 0, 0, 0)));
		stretch.addAnimation("torso", rot(k(0f, 0, 0, 0), k(0.4f, -9, 0, 0),
				k(1.15f, -9, 0, 0), k(1.7f, 0, 0, 0)));
		stretch.addAnimation("head", rot(k(0f, 0, 0, 0), k(0.4f, -20, 0, 0),
				k(0.8f, -20, 0, 5), k(1.15f, -20, 0, -5), k(1.7f, 0, 0, 0)));
		ALL.put(Gesture.STRETCH, stretch.build());

		// LOOK_AROUND - head and torso turn one way, the other, then back to center.
		AnimationDefinition.Builder look = AnimationDefinition.Builder.withLength(2.1f);
		// The head yaws 48 degrees one way and then the other, holding each turn, while the torso
		// follows with only 10.
		look.addAnimation("head", rot(
				k(0f, 0, 0, 0), k(0.4f, 0, 48, 5), k(0.95f, 0, 48, 5),
				k(1.4f, 0, -48, -5), k(1.8f, 0, -48, -5), k(2.1f, 0, 0, 0)));
		look.addAnimation("torso", rot(k(0f, 0, 0, 0), k(0.45f, 0, 10, 0),
				k(0.95f, 0, 10, 0), k(1.45f, 0, -10, 0), k(1.8f, 0, -10, 0), k(2.1f, 0, 0, 0)));
		ALL.put(Gesture.LOOK_AROUND, look.build());
	}

	private DorratraAnimations() {}

	/**
	 * Returns null for any gesture without an entry in ALL.
	 */
	public static AnimationDefinition of(Gesture g) {
		return ALL.get(g);
	}
}
