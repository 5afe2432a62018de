package com.dorratra.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.dorratra.entity.Outfit;
import com.dorratra.entity.Status;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class DorratraRendererTest {
    @Test
    void probe() throws Exception {
        Minecraft mc = Main.start();
        ServerLevel server = mc.getSingleplayerServer().overworld();
        DorratraEntity d = Dorratra.DORRATRA_ENTITY.get().create(server, EntitySpawnReason.SPAWN_ITEM_USE);
        d.snapTo(3.5, Main.FLOOR + 1, 0.5, 90, 0);
        d.setLook(Look.DEFAULT.withShell(2).withOutfit(Outfit.SANTA).withShowsJobHat(true));
        d.setJob(JobType.MINER);
        d.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        server.addFreshEntity(d);
        d.setStatus(Status.NO_CHEST);
        mc.tick();
        mc.render();
        for (Submission s : mc.gameRenderer.submitted.submissions()) System.out.println(s.order() + " " + s.kind() + " " + s.what() + " " + s.light());
        System.out.println(mc.gameRenderer.drawn); DorratraRenderState st=(DorratraRenderState)mc.gameRenderer.drawn.get(0); System.out.println(d.getStatus()+" "+st.balloon+" "+st.distanceToCameraSq+" "+st.balloonAttachment+" face="+st.face+" mode="+st.mode);
    }
}
