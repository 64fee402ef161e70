/*
 * Applies the opening animation to a CompanionWorld frame. Once the motion has settled, the frame
 * is returned as is. Before that, a new frame is built in which every part centre, face point and
 * caster centre is shifted vertically by a descent offset. Face alpha and caster opacity, light
 * power, seal and contact values are scaled by fade factors from SageOpeningMotion. Seals and
 * contacts are cloned before scaling and faces are copied with new point arrays, so the scaling is
 * applied to the copies.
 */
package com.chad.tensuragui.client.ui;

/** Opening transform: offsets the frame vertically and fades it in until the motion settles. */
public final class CompanionArrival {
  private CompanionArrival() {}

  public static CompanionWorld.Frame apply(
      CompanionWorld.Frame frame, SageOpeningMotion motion) {
    if (motion.settled()) return frame;
    var out = new CompanionWorld.Frame();
    // The offset is -0.25 when this fade returns 0 and shrinks to 0 as the fade reaches 1.
    float descent = -0.25F * (1F - motion.fade(1.18F, 2.28F));
    for (var src : frame.parts) {
      // Parts whose role is exactly "actor" fade over their own window (1.04, 1.84), separate from
      // scenery (1.18, 1.55).
      boolean character = src.role.equals("actor");
      float fade =
          motion.fade(character ? 1.04F : 1.18F, character ? 1.84F : 1.55F);
      var part = new CompanionWorld.Part();
      part.id = src.id;
      part.role = src.role;
      part.center = src.center.add(CompanionWorld.v(0, descent, 0));
      out.parts.add(part);
      for (var face : src.faces) {
        var copy = face.copy();
        // alternate and blend are assigned explicitly on the copy alongside the new points array.
        copy.alternate = face.alternate;
        copy.blend = face.blend;
        copy.points = new CompanionWorld.V[face.points.length];
        for (int i = 0; i < copy.points.length; i++)
          copy.points[i] = face.points[i].add(CompanionWorld.v(0, descent, 0));
        copy.alpha *= fade;
        part.faces.add(copy);
      }
      for (var caster : src.casters)
        part.casters.add(
            new CompanionWorld.Caster(
                caster.center().add(
                    CompanionWorld.v(0, descent, 0)),
                caster.half(), caster.axes(),
                caster.opacity() * fade));
    }
    float light = motion.fade(1.18F, 1.70F);
    for (var source : frame.lights)
      out.lights.add(
          new CompanionWorld.Light(
              source.at(), source.power() * light,
              source.kind()));
    for (var seal : frame.seals) {
      float[] copy = seal.clone();
      // Only element 3 of each seal array is scaled, by the same factor as light power.
      copy[3] *= light;
      out.seals.add(copy);
    }
    // Contacts fade in over the opening.
    for (var contact : frame.contacts) {
      float[] copy = contact.clone();
      // Only element 2 of each contact array is scaled, over its own fade window (1.0, 1.9).
      copy[2] *= motion.fade(1.0F, 1.9F);
      out.contacts.add(copy);
    }
    return out;
  }
}
