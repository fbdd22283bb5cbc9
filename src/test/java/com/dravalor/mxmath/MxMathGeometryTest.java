package com.dravalor.mxmath;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The geometry rules of libmxmath_java, called the way the app's callers call them
 * (TitleHandler, SizePosEffectCalculator, VideoStream).
 */
public class MxMathGeometryTest {

  private static final int ROT_90 = GraphicRotationFlags.GRAPHIC_ROTATION_90_DEGREES.swigValue();
  private static final int ROT_180 = GraphicRotationFlags.GRAPHIC_ROTATION_180_DEGREES.swigValue();
  private static final int ROT_270 = GraphicRotationFlags.GRAPHIC_ROTATION_270_DEGREES.swigValue();

  private static void assertRect(double l, double t, double w, double h, CDblRect rc) {
    assertEquals(l, rc.getLeft(), 1e-9);
    assertEquals(t, rc.getTop(), 1e-9);
    assertEquals(w, rc.Width(), 1e-9);
    assertEquals(h, rc.Height(), 1e-9);
  }

  private static void assertRect(int l, int t, int w, int h, CRect rc) {
    assertEquals(rc.toString(), l, rc.getLeft());
    assertEquals(rc.toString(), t, rc.getTop());
    assertEquals(rc.toString(), w, rc.Width());
    assertEquals(rc.toString(), h, rc.Height());
  }

  @Test
  public void fixedAspectRatioRectIsTheLargestCentredFit() {
    // a 4:3 video in a 16:9 view: bars left and right (TitleHandler's viewport)
    assertRect(160, 0, 960, 720, MxMath.GetFixedAspectRatioRect(new CRect(0, 0, 1280, 720), new Ratio(4, 3).asDouble()));
    // a 16:9 video in a square: bars top and bottom, inside an offset rect
    assertRect(10, 20 + 218.75, 1000, 562.5, MxMath.GetFixedAspectRatioRect(new CDblRect(10, 20, 1010, 1020), 16 / 9d));
  }

  @Test
  public void rescaleNormalizesAndRestoresRenderCoordinates() {
    CSize render = new CSize(1920, 1080);
    CSize normalized = new CSize(1, 1);
    CDblRect rcNormalized = MxMath.RescaleDblRect(new CDblRect(480, 270, 1440, 810), normalized, render);
    assertRect(0.25, 0.25, 0.5, 0.5, rcNormalized);
    DBLPOINT center = MxMath.Center(rcNormalized);
    assertEquals(0.5, center.getX(), 1e-9);
    assertEquals(0.5, center.getY(), 1e-9);
    assertRect(480, 270, 960, 540, MxMath.RescaleDblRect(rcNormalized, render, normalized));
  }

  @Test
  public void quarterTurnsSwapWidthAndHeight() {
    // SizePosEffectCalculator without scaling: turn about (0,0), then move to the origin
    CDblRect rc = MxMath.RotateRect(new CDblRect(10, 20, 110, 70), ROT_90, 0d, 0d);
    assertRect(0, 0, 50, 100, rc.substract(rc.TopLeft()));
    // without a centre the rect turns about its own
    assertRect(35, -5, 50, 100, MxMath.RotateRect(new CDblRect(10, 20, 110, 70), ROT_270));
    assertRect(10, 20, 100, 50, MxMath.RotateRect(new CDblRect(10, 20, 110, 70), ROT_180));

    assertEquals(9 / 16d, MxMath.RotateAspectRatio(16 / 9d, ROT_90), 1e-12);
    assertEquals(9 / 16d, MxMath.RotateAspectRatio(16 / 9d, ROT_270), 1e-12);
    assertEquals(16 / 9d, MxMath.RotateAspectRatio(16 / 9d, ROT_180), 1e-12);
  }

  @Test
  public void monitorAndDestinationRectsConvertBothWays() {
    // TitleHandler: a 4:3 video shown letterboxed in a 1280x720 view, rendered at 1920x1080
    CRect viewport = MxMath.GetFixedAspectRatioRect(new CRect(0, 0, 1280, 720), 4 / 3d);
    CSize renderRes = new CSize(1920, 1080);
    CRect handle = new CRect(260, 100, 460, 200);

    CRect monitorRect = handle.substract(viewport.TopLeft());
    CDblRect rcDest = new CDblRect(MxMath.MonitorRectToDstRect(monitorRect, viewport, renderRes));
    assertRect(200, 150, 400, 150, rcDest);

    CRect rcRender = new CRect((int) rcDest.getLeft(), (int) rcDest.getTop(),
        (int) rcDest.Width() + (int) rcDest.getLeft(), (int) rcDest.getTop() + (int) rcDest.Height());
    assertRect(260, 100, 200, 100, MxMath.DstRectToMonitorRect(rcRender, viewport, renderRes));
  }
}
