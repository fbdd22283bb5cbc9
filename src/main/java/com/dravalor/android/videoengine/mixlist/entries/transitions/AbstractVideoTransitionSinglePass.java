/*
 * Three-pass scheme for transitions whose shader combines both sources at once. Passes 0 and 1
 * each copy one source into its own intermediate target, in an order chosen by comparing the
 * sources' width-to-height ratios. Pass 2 then binds both intermediates while drawing into a third
 * target for the combining shader. getSourceDimensions and setupTextures each repeat the same
 * ratio test, so they agree on which source a pass draws without sharing any state. Whatever the
 * order, the final pass receives source 0's image as the first texture and source 1's as the
 * second.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.tools.Dimensions;

/**
 * Abstract class for single pass transitions. Renders both sources
 * into separate targets, ordered by aspect ratio, and combines them
 * in a final pass.
 */
public abstract class AbstractVideoTransitionSinglePass extends
        AbstractVideoTransition {

    /**************************************************************
     *
     * Public constructor
     *
     * @param context Context to use for shader creation
     *
     **************************************************************/
    public AbstractVideoTransitionSinglePass(Context context, IIndicator indicator) {
        // Three targets: one copy for each source and one for the combined result.
        super(context, indicator, 3 );
    }

    /**************************************************************
     *
     *
     * {@inheritDoc}
     *
     **************************************************************/
    public int getPassCount() {
        // Two copy passes followed by one combining pass.
        return 3;
    }

    /**************************************************************
    *
    *
    * {@inheritDoc}
    *
    **************************************************************/
    public Dimensions getSourceDimensions(int pass) {
        Dimensions dims = null;
        boolean flipImagesInShader = false;

        // Casting before the division keeps the ratio fractional; integer division would turn
        // 1920/1080 into 1 instead of about 1.78.
        float source1Factor = (float) _sources[0].getWidth()
                / _sources[0].getHeight();
        float source2Factor = (float) _sources[1].getWidth()
                / _sources[1].getHeight();

        // Flip when source 0 has the larger ratio, so pass 0 always handles the source with the
        // smaller or equal ratio. Example: source 0 at 1920x1080 (1.78) and source 1 at 1080x1920
        // (0.56) flip, and pass 0 reports 1080x1920. Equal ratios do not flip. A zero height gives
        // an infinite or NaN ratio, and since NaN comparisons are false, NaN does not flip.
        if (source1Factor > source2Factor) {
            flipImagesInShader = true;
        }

        if (pass == 0) {
            dims = new Dimensions( _sources[flipImagesInShader ? 1 : 0].getWidth(),
                    _sources[flipImagesInShader ? 1 : 0].getHeight());
        } else if (pass == 1) {
            dims = new Dimensions( _sources[flipImagesInShader ? 0 : 1].getWidth(),
                    _sources[flipImagesInShader ? 0 : 1].getHeight());
        } else {
            // The combining pass reports the output size given to create.
            dims = _dimensions;
        }

        return dims;
    }

    /**************************************************************
     *
     *
     * {@inheritDoc}
     *
     **************************************************************/
    public void setupTextures(int pass, Mesh mesh) {
        // Same ratio test as in getSourceDimensions; the two must stay identical, or the reported
        // pass sizes and the bound textures would refer to different sources.
        boolean flipImagesInShader = false;
        
        float source1Factor = (float) _sources[0].getWidth()
                / _sources[0].getHeight();
        float source2Factor = (float) _sources[1].getWidth()
                / _sources[1].getHeight();

        if (source1Factor > source2Factor) {
            flipImagesInShader = true;
        }
        
        // Bind our input textures
        if (pass == 0) {
            // Each copy pass clears its own target, so nothing from an earlier frame shows
            // through.
            _target = _targets[0];
            _target.bindAsTarget();

			clearCurrentTarget();

            mesh.addTexture(
                    _sources[flipImagesInShader ? 1 : 0]);
        } else if (pass == 1) {
            _target = _targets[1];
            _target.bindAsTarget();

			clearCurrentTarget();

            mesh.addTexture(
                    _sources[flipImagesInShader ? 0 : 1]);

        } else {
            ITexture firstTexture, secondTexture;

            // Undoes the ordering: when flipped, _targets[1] holds source 0, so it becomes the
            // first texture and the shader always sees source 0 first and source 1 second.
            if (flipImagesInShader) {
                firstTexture = _targets[1];
                secondTexture = _targets[0];
            } else {
                firstTexture = _targets[0];
                secondTexture = _targets[1];
            }

            // Bind our result texture
            _target = _targets[2];
            // The combined image ends up in _targets[2], which getResult returns after this pass.
            _target.bindAsTarget();

			clearCurrentTarget();

            // Add both intermediate textures to the mesh
            mesh.addTexture(firstTexture);
            mesh.addTexture(secondTexture);
        }
    }
}
