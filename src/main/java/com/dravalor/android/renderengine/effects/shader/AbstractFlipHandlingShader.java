package com.dravalor.android.renderengine.effects.shader;

/**
 * Shader which handles flipping
 *
 */
public abstract class AbstractFlipHandlingShader extends ShaderProgram {
    // - PRIVATE ---------------------------------------------------------------------------------------------------
    // Members
    private boolean _flip;

    /**
     * Initializes the shader to use the external opengl texture
     *
     * @param externalTextureUsage specifies if shader uses timeline textures from the outside
     */
    public AbstractFlipHandlingShader(boolean[] externalTextureUsage) {
        // Flip starts as false, so subclasses render unflipped until setFlip(true) is called.
        super(externalTextureUsage);
    }

    /**
     * Check for rendering / shader logic whether a flip was applied or not.
     *
     * @return returns true if flip was applied
     */
    public boolean isFlip() {
        // BoxBlurShaderPass1 reads this on every render, so a change shows on the next drawn
        // frame.
        return _flip;
    }

    /**
     * Set whether there is an flip particular process being used or not.
     *
     * @param flip true if a flip is applied
     */
    public void setFlip(boolean flip) {
        // No GL state is touched here; the value is only read by subclasses when they render.
        this._flip = flip;
    }
}
