/*
 * Makes bark a furnace fuel, builds a reverse strip map once a world loads, and drops bark when an
 * axe is used on a strippable block. The tool handler checks the held tool, the axe strip map and
 * the tag filter, then ray-traces from the player's eyes to choose the neighbouring block space
 * the bark appears in.
 */
package com.bellenex.rebark;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.AxeItem;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.ToolType;
import net.minecraftforge.event.furnace.FurnaceFuelBurnTimeEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus=Mod.EventBusSubscriber.Bus.FORGE)
public class EventHandler {
    @SubscribeEvent
    public static void onFurnaceFuelBurnTimeEvent(FurnaceFuelBurnTimeEvent event) {
        // Only bark stacks are changed; every other stack keeps the burn time the event already
        // carries.
        if(event.getItemStack().func_77973_b() == RebarkMain.BARK.get()) {
            // 100 ticks of burn time, half of a standard smelt
            event.setBurnTime(100);
        }
    }

    @SubscribeEvent
    public static void onWorldLoad(WorldEvent.Load event) {
        // Built once and reused on later loads; each value of the strip map becomes a key, so a
        // stripped block leads back to its unstripped block, and two blocks sharing one stripped
        // form make toMap throw.
        if(BarkItem.UNSTRIP == null) {
            BarkItem.UNSTRIP = AxeItem.field_203176_a
                    .entrySet()
                    .stream()
                    .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
        }
    }

    @SubscribeEvent
    public static void onToolUse(BlockEvent.BlockToolInteractEvent event) {
        final ItemStack heldItem = event.getHeldItemStack();
        final PlayerEntity player = event.getPlayer();

        // The handler never cancels or changes the event, it only adds a bark drop.
        if(
                // use forge's tooltypes when possible
                heldItem.func_77973_b().getToolTypes(heldItem).contains(ToolType.AXE) &&
                        // only strippable blocks
                        AxeItem.field_203176_a.containsKey(event.getState().func_177230_c()) &&
                        // only blocks accepted by the strip tag check
                        Tags.validateStrip(event.getState().func_177230_c())
        ) {
            final World world = event.getPlayer().field_70170_p;
            final ItemStack itemStack = new ItemStack(RebarkMain.BARK.get());
            // The drop goes beside the clicked block on the face the ray reaches, not inside it.
            final BlockPos pos = rayTrace(world, player, event.getPos());
            // The offsets centre the item horizontally and lift it slightly inside that block
            // space.
            world.func_217376_c(new ItemEntity(world, pos.func_177958_n() + 0.5f, pos.func_177956_o() + 0.3f, pos.func_177952_p() + 0.5f, itemStack));
        }
    }

    /**
     * Pretty much just a raytracer. Call after checking if player has an axe in their hand
     *
     * @param world The world
     * @param player Player
     * @param pos The interacted block
     * @return The position next to pos on the side the player is looking at
     */
    private static BlockPos rayTrace(final World world, final PlayerEntity player, final BlockPos pos) {
        final Vector3d eyePos = player.func_174824_e(1);
        final Vector3d lookPos = player.func_70676_i(1);

        // One block is added to reach so a block at the very edge of reach is still hit.
        double length = player.func_233637_b_(ForgeMod.REACH_DISTANCE.get()) + 1;
        final Vector3d endPos = eyePos.func_72441_c(lookPos.field_72450_a * length, lookPos.field_72448_b * length, lookPos.field_72449_c * length);

        // Fluids are ignored, so water in front of the block does not stop the ray.
        final BlockRayTraceResult result = world.func_217299_a(new RayTraceContext(
                eyePos,
                endPos,
                RayTraceContext.BlockMode.OUTLINE,
                RayTraceContext.FluidMode.NONE,
                player
        ));

        // For example, a side of UP with pos at 10, 64, 10 gives 10, 65, 10.
        final Direction side = result.func_216354_b();
        return pos.func_177972_a(side);
    }
}
