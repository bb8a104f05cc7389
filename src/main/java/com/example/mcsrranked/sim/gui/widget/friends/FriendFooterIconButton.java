/*
 * Footer buttons for the friends screen, each built on the base button with an empty label so only
 * the custom drawing shows over its background. The icon button draws a 14-pixel texture centred
 * on itself, brightened while hovered. The add-friend factory returns an anonymous button that
 * draws a "+" instead. Both show a tooltip only while hovered and the current screen is a
 * RankedScreen.
 */
package com.example.mcsrranked.sim.gui.widget.friends;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsUiStyle;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

public class FriendFooterIconButton extends class_4185 {
   private static final int ICON_PX = 14;
   private final class_2960 texture;
   private final class_2561 tooltip;

   public FriendFooterIconButton(int x, int y, int width, int height, class_2561 tooltip, class_2960 texture, class_4185.class_4241 onPress) {
      super(x, y, width, height, class_2585.field_24366, onPress);
      this.texture = texture;
      this.tooltip = tooltip;
   }

   public void method_25359(class_4587 ms, int mouseX, int mouseY, float delta) {
      super.method_25359(ms, mouseX, mouseY, delta);
      class_310 client = class_310.method_1551();
      if (client != null) {
         // Centres the icon: a width of 20 gives an offset of 3.
         int ix = this.field_22760 + (this.field_22758 - ICON_PX) / 2;
         int iy = this.field_22761 + (this.field_22759 - ICON_PX) / 2;
         client.method_1531().method_22813(this.texture);
         if (this.method_25367()) {
            // A tint above 1 lightens the icon while hovered. It is reset right after the draw so
            // later draws are not tinted.
            RenderSystem.color3f(1.15F, 1.15F, 1.15F);
         }

         // Scales the whole 16x16 texture into the 14x14 icon area.
         class_332.method_25293(ms, ix, iy, ICON_PX, ICON_PX, 0.0F, 0.0F, 16, 16, 16, 16);
         RenderSystem.color3f(1.0F, 1.0F, 1.0F);
         if (this.method_25367() && client.field_1755 instanceof RankedScreen) {
            FriendsUiStyle.renderHoverTooltip((RankedScreen)client.field_1755, this.tooltip, mouseX, mouseY);
         }

      }
   }

   public static FriendFooterIconButton settings(int x, int y, int w, int h, class_4185.class_4241 onPress) {
      return new FriendFooterIconButton(x, y, w, h, new class_2588("mcsrranked_simulator.friends.settings"), GuiIdentifiers.FRIEND_SETTINGS, onPress);
   }

   /**
    * Returns a plain button rather than a FriendFooterIconButton, so it has no texture field.
    */
   public static class_4185 addFriend(int x, int y, int w, int h, class_4185.class_4241 onPress) {
      class_2561 tooltip = new class_2588("mcsrranked_simulator.friends.add_friend");
      return new class_4185(x, y, w, h, class_2585.field_24366, onPress) {
         public void method_25359(class_4587 ms, int mouseX, int mouseY, float delta) {
            super.method_25359(ms, mouseX, mouseY, delta);
            class_310 client = class_310.method_1551();
            if (client != null) {
               class_2561 plus = (new class_2585("+")).method_27695(new class_124[]{class_124.field_1060, class_124.field_1067});
               int tw = client.field_1772.method_27525(plus);
               // Centres the "+" horizontally by its measured width and vertically by an assumed
               // text height of 8.
               client.field_1772.method_27517(ms, plus, this.field_22760 + (this.field_22758 - tw) / 2, this.field_22761 + (this.field_22759 - 8) / 2, 5635925);
               if (this.method_25367() && client.field_1755 instanceof RankedScreen) {
                  FriendsUiStyle.renderHoverTooltip((RankedScreen)client.field_1755, tooltip, mouseX, mouseY);
               }

            }
         }
      };
   }
}
