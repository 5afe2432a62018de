package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.entity.DorratraEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DorratraScreenTest {
    @AfterEach
    void close() { closeScreen(); }

    @Test
    void rightClickOpensTheScreen() {
        DorratraEntity d = ownDorratra(3, 0);
        rightClick(d);
        DorratraScreen s = assertInstanceOf(DorratraScreen.class, screen());
        System.out.println(frame().stream().filter(x -> x.kind().equals("text")).map(x -> x.text() + "@" + x.x0() + "," + x.y0()).toList());
    }
}
