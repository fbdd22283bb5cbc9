/*
 * Extends the transition contract with rendering hooks: creation against target dimensions and a
 * framebuffer manager, per-frame init and dispose, and per-pass texture setup, coordinate
 * translation, shader and source dimensions, ending in a result texture.
 */
package com.dravalor.android.videoengine.mixlist.interfaces;

import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.tools.Dimensions;

public interface IVideoTransition extends ITransition{
  
  void create(Dimensions targetDims, FramebufferManager framebuffer);
  
  void frameInit();

  void frameDispose();
  
  int getPassCount();
  
  void setupTextures(int pass, Mesh mesh);
  
  /**
   * Each input and output array comes with its own start offset, except aTexturePosToFill, which
   * has none.
   */
  void translate(int pass, 
      float[] aPositionsBuffer, int aPositonsBufferOffset,
      float[] aTexturePosBuffer, int aTexturePosBufferOffset,
      float[] aPositionsToFill, int aPositionsToFillOffset, 
      float[] aTexturePosToFill);
  
  ShaderProgram getShaderProgram(int currentPass);

  Dimensions getSourceDimensions(int currentPass);

  ITexture getResult();

}
