/*
 * Hits are pushed onto the front of a deque capped at MAX, with a version counter that lets
 * listeners spot changes; hits() hands out a copy. The static write/read pair sends a list as a
 * count followed by each hit's fields in a fixed order. streak walks a newest-first list to sum
 * the latest burst of damage.
 */
package com.dorratra.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A bounded, newest-first record of incoming hits, with helpers to send it over the network
 * and to summarise the current streak of hits.
 */
public final class DamageLog {

    /** Most hits kept. */
    public static final int MAX = 40;

    /** Hits at most this many ticks apart count as one streak. */
    public static final int STREAK_GAP = 100;

    /**
     * One hit. {@code amount} is the damage that landed, {@code raw} the damage as dealt.
     */
    public record Hit(long time, String attacker, String weapon, String type, float amount, float raw) {

        void write(FriendlyByteBuf buf) {
            // Field order here must match Hit.read.
            buf.writeVarLong(time);
            // Strings are limited to 64 characters on both write and read.
            buf.writeUtf(attacker, 64);
            buf.writeUtf(weapon, 64);
            buf.writeUtf(type, 64);
            buf.writeFloat(amount);
            buf.writeFloat(raw);
        }

        static Hit read(FriendlyByteBuf buf) {
            return new Hit(buf.readVarLong(), buf.readUtf(64), buf.readUtf(64), buf.readUtf(64),
                    buf.readFloat(), buf.readFloat());
        }
    }

    /** Summary of the current streak of hits. */
    public record Streak(int hits, float total, float biggest, float dps, float seconds) {
        public static final Streak NONE = new Streak(0, 0F, 0F, 0F, 0F);
    }

    /**
     * Newest hit at the front.
     */
    private final Deque<Hit> hits = new ArrayDeque<>();
    private int version;

    /** Records a hit, dropping the oldest beyond {@link #MAX}. */
    public void add(Hit hit) {
        hits.addFirst(hit);
        while (hits.size() > MAX) {
            hits.removeLast();
        }
        version++;
    }

    public void clear() {
        // Clearing an empty log leaves the version alone, so listeners see no change.
        if (hits.isEmpty()) {
            return;
        }
        hits.clear();
        version++;
    }

    /** Bumps on every change. */
    public int version() {
        return version;
    }

    public List<Hit> hits() {
        // A newest-first copy, so callers can't alter the log.
        return new ArrayList<>(hits);
    }

    /** Rounds to one decimal and drops a trailing ".0". */
    public static String format(float amount) {
        // Example: 3.04 rounds to 3.0 and prints "3"; 2.46 rounds to 2.5 and prints "2.5".
        float rounded = Math.round(amount * 10F) / 10F;
        return rounded == (int) rounded ? String.valueOf((int) rounded) : String.valueOf(rounded);
    }

    public static void write(FriendlyByteBuf buf, List<Hit> hits) {
        buf.writeVarInt(hits.size());
        for (Hit hit : hits) {
            hit.write(buf);
        }
    }

    /** Reads at most {@link #MAX} hits, whatever count the sender claims. */
    public static List<Hit> read(FriendlyByteBuf buf) {
        // The cap bounds the allocation; hits beyond it in a larger claimed count are left unread
        // in the buffer.
        int n = Math.min(buf.readVarInt(), MAX);
        List<Hit> hits = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            hits.add(Hit.read(buf));
        }
        return hits;
    }

    /**
     * The streak a newest-first log says you are in, as of {@code now}. Follows the gaps between
     * hits: the streak ends at the first gap longer than {@link #STREAK_GAP}.
     */
    public static Streak streak(List<Hit> newestFirst, long now) {
        // No streak if the log is empty or the newest hit lies more than STREAK_GAP ticks before
        // now.
        if (newestFirst.isEmpty() || now - newestFirst.get(0).time() > STREAK_GAP) {
            return Streak.NONE;
        }
        int n = 0;
        float total = 0;
        float biggest = 0;
        long last = newestFirst.get(0).time();
        long first = last;
        long previous = last;
        for (Hit hit : newestFirst) {
            // Example: hits at ticks 500, 450 and 300, with now at 520. 500 and 450 count, but 450
            // to 300 is 150 > 100, so the walk stops with n=2 over 50 ticks.
            if (previous - hit.time() > STREAK_GAP) {
                break;
            }
            n++;
            total += hit.amount();
            biggest = Math.max(biggest, hit.amount());
            first = hit.time();
            previous = hit.time();
        }
        // Ticks become seconds at 20 per second. The divisor is at least one second, so a lone hit
        // gives dps equal to its damage while the reported seconds is 0; the example above gives
        // 2.5 seconds.
        float seconds = Math.max(1F, (last - first) / 20F);
        return new Streak(n, total, biggest, total / seconds, (last - first) / 20F);
    }
}
