/*
 * Renders GUI drawing into up to four offscreen textures, samples bright pixels from them, and
 * animates small glowing particles that fly away from those pixels along curved paths. capture
 * draws a callback into one slot's target, lit reads that slot back and returns shuffled bright
 * samples, and scatter turns the samples into a mote set whose latest finish time is its duration.
 * draw is then called each frame with a time and opacity and emits every visible mote as one
 * additive mesh. The targets and the capturing reference are static, shared by all instances, and
 * release frees the targets.
 */
package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.Ui;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

/** Reusable motes for chronicle transitions. */
final class ChronicleMotes {
    /**
     * Slot indices into TARGETS, which has exactly four entries (0 to 3).
     */
    static final int SHELL=0, PAGE=1, NEXT=2, COVER=3;

    /** Sampled lit pixel and its RGB. */
    record Point(float x, float y, int rgb){}

    /**
     * Per-mote arrays indexed by mote: start (x0,y0), end (x1,y1), Bezier control point (mx,my),
     * start time at, flight length len, size, rise, and the colours used before and after the
     * halfway point.
     */
    private final float[] x0,y0,x1,y1,mx,my,at,len,size,rise; private final int[] first,second;
    /**
     * px and py are scratch outputs written by place and by the waiting branch of draw, so draw
     * reads them immediately after each write.
     */
    private final boolean wait,fade; private final float lead; private final int count; private float total,px,py;
    private static final Random RANDOM=new Random();
    private static final int[] TONES=new int[]{0x63D8FF,0x168BFF,0xD8F6FF,0x8FD0FF,0x63D8FF,0x3A7BFF,0xD8F6FF,0x8FD0FF};

    private static int tone(){return TONES[RANDOM.nextInt(TONES.length)];}

    /**
     * All arrays are sized n up front; rise stays zero unless set elsewhere, so scattered motes
     * get no vertical drift.
     */
    private ChronicleMotes(int n, boolean wait, float lead, boolean fade){count=n;this.wait=wait;this.lead=lead;this.fade=fade;x0=new float[n];y0=new float[n];x1=new float[n];y1=new float[n];mx=new float[n];my=new float[n];at=new float[n];len=new float[n];size=new float[n];rise=new float[n];first=new int[n];second=new int[n];}

    private static final TextureTarget[] TARGETS=new TextureTarget[4];
    /**
     * Non-null only while capture's callback runs, so rebind can return drawing to the offscreen
     * target.
     */
    private static TextureTarget capturing;

    /** Renders one frame into one private offscreen target and restores the page target. */
    static int capture(GuiGraphics g,int slot,Runnable r){
        // Pending batched draws are flushed first so they land on the page, not in the capture.
        SpriteBatch.flushForImmediate(g);
        g.flush();
        RenderTarget page=Minecraft.getInstance().getMainRenderTarget();
        TextureTarget t=TARGETS[slot];
        // The target is created lazily and recreated at the page's current size, so the captured
        // texture maps 1:1 onto window pixels.
        if(t==null){t=TARGETS[slot]=new TextureTarget(page.width,page.height,true,Minecraft.ON_OSX);t.setFilterMode(GL11.GL_LINEAR);}
        else if(t.width!=page.width||t.height!=page.height){t.resize(page.width,page.height,Minecraft.ON_OSX);t.setFilterMode(GL11.GL_LINEAR);} 
        // Clearing to transparent black means only what the callback draws has alpha, which lit
        // relies on to find lit pixels.
        t.setClearColor(0,0,0,0);t.clear(Minecraft.ON_OSX);t.bindWrite(true);capturing=t;
        // Alpha uses MAX so overlapping draws keep the strongest coverage instead of accumulating it.
        GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD,GL14.GL_MAX);
        // The flush inside the try makes the callback's batched draws reach the target before it
        // is unbound; the finally restores additive alpha blending and the page target even if the
        // callback throws.
        try{r.run();SpriteBatch.flushForImmediate(g);g.flush();}finally{GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD,GL14.GL_FUNC_ADD);capturing=null;page.bindWrite(true);}
        return t.getColorTextureId();
    }

    /** Rebinds the offscreen target while a capture is running. */
    static void rebind(){if(capturing!=null)capturing.bindWrite(true);}


    /**
     * Returns 0 when the slot has never been captured or was released.
     */
    static int texture(int slot){return TARGETS[slot]==null?0:TARGETS[slot].getColorTextureId();}

    /**
     * Nulling each slot makes the next capture allocate a fresh target.
     */
    static void release(){for(int i=0;i<TARGETS.length;i++)if(TARGETS[i]!=null){TARGETS[i].destroyBuffers();TARGETS[i]=null;}}

    /** Reads a GUI-space region from one chronicle target in one download and returns random lit samples. */
    static List<Point> lit(int slot,float left,float top,float right,float bottom,int max){
        TextureTarget t=TARGETS[slot];List<Point> out=new ArrayList<>();if(t==null)return out;
        // s converts GUI units to window pixels; the whole target is downloaded because
        // NativeImage reads the full texture.
        float s=(float)Ui.guiScale();int W=t.width,H=t.height;
        try(NativeImage img=new NativeImage(W,H,false)){
            RenderSystem.bindTexture(t.getColorTextureId());img.downloadTexture(0,false);
            // The GUI rectangle is scaled and clamped to the image; step skips pixels, e.g. GUI
            // scale 2 gives step 3, and never less than 2.
            int x0=Math.max(0,Math.round(left*s)),x1=Math.min(W-1,Math.round(right*s));int y0=Math.max(0,Math.round(top*s)),y1=Math.min(H-1,Math.round(bottom*s));int step=Math.max(2,Math.round(s*1.5f));
            // Rows are flipped with H-1-y because texture row 0 is the bottom; a pixel is kept
            // only with alpha above 60 and a brightest channel above 104, and its channel bytes
            // are reordered into the Point's rgb.
            for(int y=y0;y<=y1;y+=step)for(int x=x0;x<=x1;x+=step){int c=img.getPixelRGBA(x,H-1-y),b=c&255,gg=(c>>8)&255,r=(c>>16)&255;if((c>>>24)<=60||Math.max(b,Math.max(gg,r))<=104)continue;out.add(new Point(x/s,y/s,(b<<16)|(gg<<8)|r));}
        }
        // A Fisher-Yates shuffle before truncating makes the first max samples a random spread
        // over the region instead of the top rows.
        for(int i=out.size()-1;i>0;i--){int j=RANDOM.nextInt(i+1);Point v=out.get(i);out.set(i,out.get(j));out.set(j,v);}return out.size()>max?new ArrayList<>(out.subList(0,max)):out;
    }

    /**
     * Picks where mote index goes: one in five lands low-left (x 14-34% of w, y 87.5-92.5% of h),
     * two in five anywhere in the bottom 38%, and two in five on an ellipse of radii 0.72w and
     * 0.8h around the centre, which reaches past the edges.
     */
    private static float[] origin(int index,int w,int h){int k=index%5;if(k==0)return new float[]{w*(.14f+RANDOM.nextFloat()*.2f),h*(.875f+RANDOM.nextFloat()*.05f)};if(k<3)return new float[]{RANDOM.nextFloat()*w,h*(.62f+RANDOM.nextFloat()*.38f)};double a=RANDOM.nextDouble()*Math.PI*2;return new float[]{w/2f+(float)Math.cos(a)*w*.72f,h/2f+(float)Math.sin(a)*h*.8f};}

    /**
     * Each letter sample becomes one mote flying to its origin; the control point is the midpoint
     * pushed perpendicular to the path by 20-50% of its length, alternating sides by index parity,
     * and motes start 0-200 after zero and fly 380-580.
     */
    static ChronicleMotes scatter(List<Point>letters,int w,int h){ChronicleMotes m=new ChronicleMotes(letters.size(),true,0,true);for(int i=0;i<m.count;i++){Point p=letters.get(i);float[]o=origin(i,w,h);float cx=(o[0]+p.x)/2,cy=(o[1]+p.y)/2;float bend=(.2f+RANDOM.nextFloat()*.3f)*(i%2==0?-1:1);m.x0[i]=p.x;m.y0[i]=p.y;m.x1[i]=o[0];m.y1[i]=o[1];m.mx[i]=cx-(o[1]-p.y)*bend;m.my[i]=cy+(o[0]-p.x)*bend;m.at[i]=RANDOM.nextFloat()*200;m.len[i]=380+RANDOM.nextFloat()*200;m.first[i]=m.second[i]=tone();m.size[i]=.6f+RANDOM.nextFloat()*.8f;}return m.timed();}
    /**
     * total becomes the latest at+len, e.g. at 150 with len 500 finishes at 650.
     */
    private ChronicleMotes timed(){for(int i=0;i<count;i++)total=Math.max(total,at[i]+len[i]);return this;}
    float duration(){return total;}

    /**
     * Eases t with a cubic in-out curve, then evaluates the quadratic Bezier from start through
     * control to end.
     */
    private void place(int i,float t){float e=t<.5f?4*t*t*t:1-(float)Math.pow(-2*t+2,3)/2;float k=1-e;float sx=x0[i],sy=y0[i]-rise[i]*at[i]/1000f;px=k*k*sx+2*k*e*mx[i]+e*e*x1[i];py=k*k*sy+2*k*e*my[i]+e*e*y1[i];}

    /** Draws the mote system at opacity a in GUI coordinates, blended additively (SRC_ALPHA, ONE). */
    void draw(GuiGraphics g,float time,float a){
        // The flush keeps batched GUI drawing underneath the motes, which are drawn immediately.
        if(count==0||a<=.003f)return;SpriteBatch.flushForImmediate(g);g.flush();
        // Dividing by the GUI scale keeps mote size constant in window pixels.
        var pose=g.pose().last().pose();float inv=1f/(float)Ui.guiScale();
        var buf=Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,DefaultVertexFormat.POSITION_COLOR);
        for(int i=0;i<count;i++){
            // hum is a fixed per-mote brightness between 0.62 and 1.0, e.g. mote 1 gives 31/96 and
            // about 0.74; the trail tail is sampled 26 time units behind the head.
            float u=(time-at[i])/len[i];float hum=.62f+.38f*((i*31%97)/96f);float px,py;
            // Before its start a mote only shows when wait is set, sitting at its start point and
            // fading in over 220 units; with no tail offset its trail is skipped.
            if(u<0){float d=lead>0?time-(at[i]-lead):time;if(!wait||d<0)continue;this.px=x0[i];this.py=y0[i]-rise[i]*Math.max(0f,time)/1000f;px=this.px;py=this.py;hum*=Math.min(1f,d/220f);}
            else{if(u>1)u=1;place(i,Math.max(0,u-26/len[i]));px=this.px;py=this.py;place(i,u);if(fade)hum*=(1-u*u);}
            // The tones carry zero alpha, so col vertices are fully transparent and rgb adds alpha
            // round(255*hum*a), e.g. 255 at full strength.
            int col=u>.5f?second[i]:first[i];int rgb=Math.round(255*hum*a)<<24|col;float r=size[i]*inv*2.1f;float dx=this.px-px,dy=this.py-py;float ln=(float)Math.sqrt(dx*dx+dy*dy);
            // A trail quad 0.72r wide is drawn only when the head moved more than half a radius,
            // fading from the transparent tail to the opaque head.
            if(ln>r*.5f){float nx=-dy/ln*r*.36f,ny=dx/ln*r*.36f;buf.addVertex(pose,px+nx,py+ny,0).setColor(col);buf.addVertex(pose,px-nx,py-ny,0).setColor(col);buf.addVertex(pose,this.px-nx,this.py-ny,0).setColor(rgb);buf.addVertex(pose,this.px+nx,this.py+ny,0).setColor(rgb);}
            // Four quads, each collapsed to a triangle by repeating the centre, form a diamond of
            // radius r that is opaque at the centre and transparent at the tips.
            for(int v=0;v<4;v++){float ax=v==1?r:v==3?-r:0,ay=v==0?-r:v==2?r:0,bx=v==0?r:v==2?-r:0,by=v==1?r:v==3?-r:0;buf.addVertex(pose,this.px,this.py,0).setColor(rgb);buf.addVertex(pose,this.px+ax,this.py+ay,0).setColor(col);buf.addVertex(pose,this.px+bx,this.py+by,0).setColor(col);buf.addVertex(pose,this.px,this.py,0).setColor(rgb);}
        }
        // build returns null when every mote was skipped, so nothing is drawn.
        MeshData mesh=buf.build();if(mesh==null)return;
        // SRC_ALPHA with ONE adds the mote colours onto what is already drawn, so overlapping
        // motes brighten; the finally restores default blending, culling and depth testing.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);RenderSystem.setShaderColor(1,1,1,1);RenderSystem.disableDepthTest();RenderSystem.disableCull();RenderSystem.enableBlend();RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,GlStateManager.DestFactor.ONE);
        try{BufferUploader.drawWithShader(mesh);}
        finally{RenderSystem.defaultBlendFunc();RenderSystem.disableBlend();RenderSystem.enableCull();RenderSystem.enableDepthTest();}
    }
}
