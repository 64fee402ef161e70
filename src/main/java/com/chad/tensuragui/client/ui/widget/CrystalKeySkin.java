/*
 * Draws crystal-styled keys, text fields, record rows and diamond arrow buttons by asking
 * MaskTextures for a sprite of alpha layers under a string key and then tinting each layer with
 * its own colour and opacity. The private surface method supplies the shared backdrop: it builds a
 * padded sprite from the six masks produced by masks and path, then picks layer colours from the
 * enabled, marked, pressed and glow inputs. button and record draw on top of that backdrop, adding
 * a focus marker through mark and text through lettering. lettering scales a font to a requested
 * size and truncates overlong text with an ellipsis.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.VectorMask;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Crystal-styled keys, fields, arrows and records. */
public final class CrystalKeySkin {
    /**
     * Each shape selects an outline in path, the design height that surface divides by, and which
     * extra strokes masks adds.
     */
    private enum Shape{KEY,RECORD,FIELD,DIAMOND}

    private CrystalKeySkin(){}

    /**
     * Draws a bare, enabled, unmarked key; its large flag reaches surface in the pressed position,
     * and surface's own large flag is false.
     */
    public static void control(GuiGraphics graphics,Rect bounds,boolean large,float glow,float alpha){
        surface(graphics,bounds,Shape.KEY,true,false,large,glow,false,alpha);
    }

    public static void button(GuiGraphics graphics,Rect bounds,Component label,boolean enabled,boolean focused,boolean pressed,float glow,boolean large,float alpha){
        surface(graphics,bounds,Shape.KEY,enabled,focused,pressed,glow,large,alpha);
        // The focus marker drops to 30% of alpha on a disabled button.
        if(focused)mark(graphics,bounds,false,enabled?alpha:alpha*.3f);
        // Focused labels are larger and sit further in, leaving room for the marker; for a
        // 38-pixel button that is size 15.2 with gutter 34.58, against 13.3 with gutter 20.9.
        float size=bounds.h()*(focused?.40f:.35f)
                ,gutter=bounds.h()*(focused?.91f:.55f);
        // The uppercase label uses the root locale and is centred both ways in the width left
        // between the two gutters; if that width is not positive, lettering draws nothing.
        lettering(graphics,Component.literal(
                        label.getString().toUpperCase(java.util.Locale.ROOT)),
                bounds.x()+gutter,bounds.centerY(),bounds.w()-gutter*2,size,
                UiFonts.Family.DISPLAY,Palette.alpha(enabled?0xFFF4F1E8:0xFF788398,alpha),
                true,true);
    }

    public static void field(GuiGraphics graphics,Rect bounds,boolean focused,boolean filled,float alpha){
        // Fields are never marked: focus travels as the pressed flag, and filled becomes a glow of
        // 1 or 0.
        surface(graphics,bounds,Shape.FIELD,true,false,focused,filled?1f:0f,false,alpha);
    }

    public static void record(GuiGraphics graphics,Rect bounds,Component title,Component artist,
                              Component meta,boolean enabled,boolean focused,boolean playing,float scale){
        // A playing record glows fully, and the surface is always drawn at full opacity.
        surface(graphics,bounds,Shape.RECORD,enabled,false,focused,playing?1:0,false,1);
        if(focused)mark(graphics,bounds,true,enabled?1:.3f);
        // Every offset is a design value multiplied by scale, so the text column starts 27 units
        // in and stops 12 units short of the right edge.
        float x=bounds.x()+27*scale,width=bounds.right()-x-12*scale;
        // The three lines are top-aligned at 13%, 55% and 77% of the row height; only the title
        // colour changes when the row is disabled.
        lettering(graphics,title,x,bounds.y()+bounds.h()*.13f,width,20*scale,UiFonts.Family.GARAMOND,
                enabled?0xFFF4F1E8:0xFF788398,false,false);
        lettering(graphics,artist,x,bounds.y()+bounds.h()*.55f,width,10.5f*scale,
                UiFonts.Family.BASKERVILLE,0xFFA9B7CC,false,false);
        lettering(graphics,meta,x,bounds.y()+bounds.h()*.77f,width,10*scale,
                UiFonts.Family.BASKERVILLE,0xFFA9B7CC,false,false);
    }

    public static void arrow(GuiGraphics graphics,Rect bounds,int direction,boolean active,float glow,float alpha){
        surface(graphics,bounds,Shape.DIAMOND,active,false,false,glow,false,alpha);
        // Chevron pointing along the sign of direction.
        int pixels=MaskTextures.scale(),pixelWidth=bounds.w()*pixels,pixelHeight=bounds.h()*pixels;
        // The stroke width is 1/32 of the sprite's shorter side in device pixels.
        float stroke=Math.min(pixelWidth,pixelHeight)/32f;
        MaskTextures.Sprite chevron=MaskTextures.get("crystal-key-arrow-"+pixelWidth+"-"+
                pixelHeight+"-"+direction,pixelWidth,pixelHeight,()->{
            // reach is 14% of the shorter side; for a 64 by 64 sprite it is 8.96, so the tips sit
            // about 4.93 pixels either side of centre.
            float x=pixelWidth*.5f,y=pixelHeight*.5f
                    ,reach=Math.min(pixelWidth,pixelHeight)*.14f;
            // direction multiplies every horizontal offset, so +1 points the chevron right and -1
            // points it left.
            VectorMask.Path path=new VectorMask.Path()
                    .moveTo(x-direction*reach*.55f,y-reach)
                    .lineTo(x+direction*reach*.55f,y)
                    .lineTo(x-direction*reach*.55f,y+reach);
            VectorMask fill=new VectorMask(pixelWidth,pixelHeight);
            VectorMask glow2=new VectorMask(pixelWidth,pixelHeight);
            fill.stroke(path,Math.max(1,stroke*1.1f),1);
            glow2.glow(path,stroke*1.6f,.5f);
            // Layer 0 is the soft glow and layer 1 the crisp stroke, matching the indices drawn
            // below.
            return new float[][]{glow2.alpha(),fill.alpha()};
        });
        // An inactive arrow keeps only 12% of its blue glow.
        MaskTextures.draw(graphics,chevron,0,bounds.x(),bounds.y(),0xFF168BFF
                ,active?alpha:.12f*alpha);
        MaskTextures.draw(graphics,chevron,1,bounds.x(),bounds.y(),
                active?0xFF8FF3FF:0xFF788398,alpha);
    }

    /** Draws text fitted into the given width, truncated with an ellipsis when too long. */
    public static void lettering(GuiGraphics graphics,Component component,float x,float y,
                                  float width,float size,UiFonts.Family family,int color,
                                  boolean center,boolean middle){
        if(width<=0)return;
        // Each family has its own design size; any family other than Garamond or Display uses 14.
        float nominal=family==UiFonts.Family.GARAMOND?28:family==UiFonts.Family.DISPLAY?20:14;
        // With smooth text on, the family font nearest the design size replaces the component's
        // font; otherwise the default font is kept.
        Component text=TextStyles.smooth()
                ?component.copy().withStyle(style->style.withFont(family.nearest(nominal)))
                :component;
        // inkWidth is the available width in unscaled font units; Display at size 15.2 over 100
        // pixels gives scale 0.76 and inkWidth about 131.6.
        float scale=TextStyles.smooth()?size/nominal:size/10,inkWidth=width/scale;
        if(TextStyles.width(text)>inkWidth){
            MutableComponent ellipsis=Component.literal("…").withStyle(text.getStyle());
            // The cut leaves room for the ellipsis and is never shorter than one unit; the prefix
            // is rebuilt with the original style before the ellipsis is appended.
            text=Component.literal(TextStyles.font().substrByWidth(text,Math.max(1,
                            (int)(inkWidth-TextStyles.width(ellipsis)))).getString())
                    .withStyle(text.getStyle()).append(ellipsis);
        }
        float[]metrics=TextStyles.inkBand(TextStyles.font(),text.getStyle().getFont(),
                text.getString());
        // Centring clamps at zero, so text wider than the box starts at x.
        float left=x+(center?Math.max(0,(width-TextStyles.width(text)*scale)/2):0);
        // Moves y up by the first ink-band value, or by the midpoint of the first two when middle
        // is set, so y marks the band's top or its centre.
        y-=(middle?(metrics[0]+metrics[1])/2:metrics[0])*scale;
        // The push and pop are paired in try/finally, so the pose stack stays balanced even if
        // drawing throws.
        graphics.pose().pushPose();
        try{graphics.pose().translate(Ui.snap(left),Ui.snap(y),0);
            graphics.pose().scale(scale,scale,1);
            TextStyles.readable(graphics,text,0,0,color);
        }finally{graphics.pose().popPose();}
    }

    public static void statement(GuiGraphics graphics,SageLine text,float x,float y,float width,
                                  float  size,UiFonts.Family family, float scale){
        graphics.pose().pushPose();
        try{graphics.pose().translate(Ui.snap(x),Ui.snap(y),0);
            graphics.pose().scale(scale,scale,1);
            // The wrap width is divided by scale so it is measured in unscaled text units.
            text.renderSized(graphics,0,0,width/scale,
                    TextStyles.smooth()?family.nearest(size):Style.DEFAULT_FONT,1);
        }finally{graphics.pose().popPose();}
    }

    /** Draws the six layered masks of a crystal surface. */
    private static void surface(GuiGraphics graphics,Rect bounds,Shape shape,boolean enabled,
                                boolean marked,boolean pressed,float glow,boolean large,
                                float alpha){
        int pixels=MaskTextures.scale();
        // The sprite is padded by six logical pixels on each side.
        int gutter=6*pixels,pixelWidth=bounds.w()*pixels+gutter*2
                ,pixelHeight=bounds.h()*pixels+gutter*2,height=bounds.h()*pixels;
        // pixelUnit is the real pixel height divided by the shape's design height, so stroke
        // widths follow the control's size; a 38-pixel key at scale 1 gives a unit of 1.
        float pixelUnit=height/switch(shape){
            case KEY->38f; case RECORD->64f; case FIELD->26f; case DIAMOND->32f;
        };
        // The key includes the mask scale because the gutter and pixelUnit depend on it.
        MaskTextures.Sprite sprite=MaskTextures.get("crystal-key-"+shape+"-"+pixelWidth+"-"+
                        pixelHeight+"-"+pixels,pixelWidth,pixelHeight,
                ()->masks(pixelWidth,pixelHeight,gutter,pixelUnit,shape));
        // hot is the stronger of press and glow, and it is zero whenever the control is disabled.
        float hot=enabled?Math.max(pressed?1:0,glow):0;
        int ember=marked&&enabled?Palette.mix(0xFF102C48,0xFF168BFF,.70f+glow*.18f)
                :Palette.mix(0xFF020A18,0xFF102C48,.55f+hot*.45f);
        int ash=marked&&enabled?Palette.mix(0xFF020A18,0xFF0E3A8C,.74f):0xFF020A18;
        // A disabled rim is grey; an enabled rim that is marked or pressed is full cyan; otherwise
        // it blends toward cyan as glow rises.
        int rim=enabled?!marked&&!pressed?Palette.mix(0xFF536579,0xFF63D8FF,.52f+glow*.48f)
                        :0xFF63D8FF:0xFF536579;
        // Drawing six logical pixels up and to the left cancels the gutter; large controls sit one
        // Ui pixel lower.
        float x=bounds.x()-6,y=bounds.y()-6+(large?Ui.px():0);
        // Layers are drawn back to front: body, fading copy, outer glow, outline, inner lines,
        // then the last stroke.
        MaskTextures.draw(graphics,sprite,0,x,y,ash,alpha*(enabled?.96f:.8f));
        MaskTextures.draw(graphics,sprite,1,x,y,ember,alpha);
        // A marked, enabled control shows its blue glow at 95%; otherwise the glow runs from 16%
        // up to 48% as hot rises.
        MaskTextures.draw(graphics,sprite,2,x,y,0xFF168BFF,
                alpha*(marked&&enabled?.95f:.16f+hot*.32f));
        MaskTextures.draw(graphics,sprite,3,x,y,rim,alpha*(enabled?1:.4f));
        MaskTextures.draw(graphics,sprite,4,x,y,0xFFD8F6FF,alpha*(enabled?.72f:.20f));
        MaskTextures.draw(graphics,sprite,5,x,y,0xFF8FF3FF,alpha*(enabled?.7f:.16f));
    }

    private static float[][] masks(int width,int height, int gutter,float pixelUnit,Shape shape){
        float left=gutter+.5f,top=gutter+.5f,right=width-gutter-.5f,bottom=height-gutter-.5f
                ,cut=(bottom-top)*(shape==Shape.RECORD?.26f:.42f);
        VectorMask.Path path=path(shape,left,top,right,bottom,cut);
        VectorMask body=new VectorMask(width,height);body.fill(path,1);
        // Copy of the body fading out from top to bottom.
        float[]receded=body.alpha().clone();
        for(int y=0;y<height;y++)for(int x=0;x<width;x++){
            // progress runs from 0 at the top edge to 1 at the bottom and is clamped outside them,
            // so the copy keeps its full alpha at the top and fades to nothing at the bottom.
            float progress=Math.clamp((y-top)/(bottom-top),0,1);
            receded[y*width+x]*=1-progress;
        }
        VectorMask outerGlow=new VectorMask(width,height);outerGlow.glow(path,pixelUnit*1.5f,.55f);
        VectorMask inkBand=new VectorMask(width,height);inkBand.stroke(path,Math.max(1,pixelUnit*.65f),1);
        VectorMask innerInk=new VectorMask(width,height),topRim=new VectorMask(width,height);
        if(shape==Shape.KEY){
            // Keys get an inner chevron three units inside the outline and a faint line three
            // units above the top edge, which falls inside the gutter.
            innerInk.stroke(new VectorMask.Path().moveTo(left+3*pixelUnit,
                            (top+bottom)/2).lineTo(left+cut+2*pixelUnit,top+3*pixelUnit)
                    .lineTo(right-cut-2*pixelUnit,top+3*pixelUnit)
                    .lineTo(right-3*pixelUnit,(top+bottom)/2),Math.max(1,pixelUnit*.45f),.9f);
            innerInk.stroke(new VectorMask.Path().moveTo(left+cut,top-3*pixelUnit)
                    .lineTo(right-cut,top-3*pixelUnit),Math.max(1,pixelUnit*.4f),.7f);
            // For keys, the sixth mask traces the lower half of the outline, from the left point
            // through both bottom corners to the right point.
            topRim.stroke(new VectorMask.Path().moveTo(left,(top+bottom)/2)
                    .lineTo(left+cut,bottom).lineTo(right-cut,bottom)
                    .lineTo(right,(top+bottom)/2),Math.max(1,pixelUnit*.75f),1);
        }else if(shape!=Shape.DIAMOND){
            // Records and fields get one line along the top, starting after the corner cut only
            // for fields; diamonds leave both inner masks empty.
            innerInk.stroke(new VectorMask.Path().moveTo(left+(shape==Shape.FIELD?cut:0),top)
                    .lineTo(right-cut,top),Math.max(1,pixelUnit*.5f),.8f);
        }
        // The array order is the layer index that surface draws with.
        return new float[][]{body.alpha(),receded,outerGlow.alpha(),inkBand.alpha(),
                innerInk.alpha(),topRim.alpha()};
    }

    /** Outline of the given shape inside the box. */
    private static VectorMask.Path path(Shape shape,float left,float top,float right,
                                         float bottom, float cut){
        float middle=(top+bottom)/2;
        return switch(shape){
            // Keys are hexagons with points at mid-height on both sides.
            case KEY->new VectorMask.Path().moveTo(left,middle)
                    .lineTo(left+cut,top).lineTo(right-cut,top)
                    .lineTo(right,middle).lineTo(right-cut,bottom)
                    .lineTo(left+cut,bottom).close();
            // Records are rectangles with the top-right and bottom-left corners cut.
            case RECORD->new VectorMask.Path().moveTo(left,top).lineTo(right-cut,top)
                    .lineTo(right,top+cut).lineTo(right,bottom).lineTo(left+cut,bottom)
                    .lineTo(left,bottom-cut).close();
            // Fields match the key outline except that the bottom-right corner sits two pixels in
            // from the right edge.
            case FIELD->new VectorMask.Path().moveTo(left,middle).lineTo(left+cut,top)
                    .lineTo(right-cut,top).lineTo(right,middle)
                    .lineTo(right-2,bottom).lineTo(left+cut,bottom).close();
            // The diamond is centred in the box, with a radius of half the shorter side.
            case DIAMOND->new VectorMask.Path().diamond((left+right)/2,middle,
                    Math.min(right-left,bottom-top)/2);
        };
    }

    private static void mark(GuiGraphics graphics,Rect bounds,boolean round,float alpha){
        int pixels=MaskTextures.scale(),width=bounds.w()*pixels,height=bounds.h()*pixels;
        float unit=height/(round?64f:38f);
        MaskTextures.Sprite sprite=MaskTextures.get("crystal-key-mark-"+width+"-"+height+"-"
                +round,width,height,()->{
            VectorMask fill=new VectorMask(width,height),stroke=new VectorMask(width,height);
            float radius=height*(round?.19f:.18f);
            // The round variant is a right-pointing triangle near the left edge; the other variant
            // is a diamond placed 64% of the height from the left.
            float cx=round?1.5f*pixels:height*.64f,cy=height*.5f;
            VectorMask.Path path=round?new VectorMask.Path().moveTo(cx,cy-radius)
                    .lineTo(cx+radius,cy).lineTo(cx,cy+radius).close()
                    : new VectorMask.Path().diamond(cx,cy,radius);
            fill.fill(path,1);
            stroke.stroke(path,Math.max(1,unit*.65f),1);
            return new float[][]{fill.alpha(),stroke.alpha()};
        });
        // Layer 0 fills the marker and layer 1 outlines it.
        MaskTextures.draw(graphics,sprite,0,bounds.x(),bounds.y(),
                round?0xFF168BFF:0xFF63D8FF,alpha);
        MaskTextures.draw(graphics,sprite,1,bounds.x(),bounds.y(),0xFF8FF3FF,alpha);
    }
}
