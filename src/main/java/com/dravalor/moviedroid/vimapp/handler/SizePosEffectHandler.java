/*
 * Static helpers that find, create, read and write the size/position effect attached to a playlist
 * entry. getSizePosEffect scans the entry's effect list for the VIMAPP_SIZE_POS id, and every
 * other public method here builds on it. setTargetRect adds the effect if it is absent and turns a
 * render-space rectangle into effect parameters, while getTargetRect turns those parameters back
 * into a rectangle using the source stream's frame size and the render size.
 * addDefaultSizePosEffect gives title entries a fixed starting placement, and
 * isDefaultSizePosEffect checks whether a description still holds the neutral parameter set. Edits
 * to a description reach the effect only through commitChanges.
 */
package com.dravalor.moviedroid.vimapp.handler;

import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffect;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffectCalculator;
import com.dravalor.android.moviedroid.vimapp.effects.video.VideoEffectType;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.IStream;
import com.dravalor.android.moviedroid.vimapp.interfaces.IVideoStream;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.android.vimapp.video.VideoConfig;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;
import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.Ratio;

/**
 * Helper for size pos effect handling
 */
public abstract class SizePosEffectHandler {
    private static final String TAG = SizePosEffectHandler.class.getSimpleName();

    /**
     * Gets the SIZEPOS effect of a playlist entry, or null if it has none
     */
    public static IEffect getSizePosEffect(IArrangement arr, IPlaylistEntry ple) {
        // A null arrangement or entry yields null before the cast; otherwise the entry must
        // implement IEffectUser, or the cast below throws ClassCastException.
        if (arr == null || ple == null) return null;
        // The list is scanned from index 0 and the first matching effect is returned, so when an
        // entry carries several size/pos effects only the earliest one is ever seen by these
        // helpers.
        for (int i = 0; i < ((IEffectUser)ple).getEffectListSize(); i++){
            IEffect effect = ((IEffectUser)ple).getEffect(i);
            if (effect.getID() == VideoEffectType.VIMAPP_SIZE_POS) {
                return effect;
            }
        }
        return null;
    }

    /**
     * Translate render rect into effect parameter
     */
    public static void setTargetRect(IArrangement arr, IPlaylistEntry ple, CDblRect rcTarget, CSize szeRender) {
        IEffect effect = getSizePosEffect(arr, ple);
        if (effect == null) {
            ProjectAdapter.getInstance().addEffect(arr, ple, VideoEffectType.VIMAPP_SIZE_POS);
        }
        // The project adapter's addEffect does not hand back the new effect, so the list is
        // scanned again; if the add did not take, this lookup is null and the method returns
        // without changes.
        effect = getSizePosEffect(arr, ple);
        if (effect != null) {
            IEffectDescription desc = effect.getEffectDescription();
            SizePosEffectCalculator calc = new SizePosEffectCalculator(desc);
            // The render area is given as a rectangle anchored at the origin, e.g. a 1920x1080
            // render size gives (0,0)-(1920,1080), and it is passed to the calculator together
            // with the target rectangle.
            calc.setTargetRect(rcTarget, new CDblRect(0.0, 0.0, szeRender.getCx(), szeRender.getCy()));
            IEffectDescription calcDesc = calc.getEffectDescription();
            // The parameter values from the calculator's description are copied into the effect's
            // own description, which is then committed so the effect picks them up.
            AbstractEffectDescription.copyParams(calcDesc, desc);
            effect.commitChanges(desc);
        }
    }

    /**
     * Get render rect from effect parameter
     */
    public static CDblRect getTargetRect(IArrangement arr, IPlaylistEntry ple, CSize szeRender) {
        // This stays a default-constructed rectangle when the entry has no size/pos effect, so
        // callers always get an object and never null.
        CDblRect rcTarget = new CDblRect();
        IEffect effect = getSizePosEffect(arr, ple);
        if (effect != null) {
            // The source size is the frame resolution of the entry's stream, and it is 0x0 when
            // that stream is not a video stream.
            CSize srcRes = getStreamRes(arr, ple);
            CDblRect rcSrc = new CDblRect(0.0, 0.0, srcRes.getCx(), srcRes.getCy());
            CDblRect rcRender = new CDblRect(0.0, 0.0, szeRender.getCx(), szeRender.getCy());
            // The aspect ratios use widths and heights truncated to int, e.g. a 1280x720 source
            // gives Ratio(1280, 720), and any fractional part of a size is dropped here.
            Ratio sourceAsr = new Ratio((int)rcSrc.Width(), (int)rcSrc.Height());
            Ratio renderAsr = new Ratio((int)rcRender.Width(), (int)rcRender.Height());
            SizePosEffectCalculator calc = new SizePosEffectCalculator(effect.getEffectDescription());
            rcTarget = calc.getTargetRect(rcSrc, sourceAsr, rcRender, renderAsr);
        }
        return rcTarget;
    }

    /**
     * Get resolution for appropriate stream
     */
    private static CSize getStreamRes(IArrangement arr, IPlaylistEntry ple) {
        // This default of 0x0 is returned when the adapter finds no stream or the stream is not an
        // IVideoStream.
        CSize sze = new CSize(0, 0);
        ProjectAdapter pa = ProjectAdapter.getInstance();
        IStream s = pa.getStreamForPle(arr, ple);
        if (s instanceof IVideoStream) {
            IVideoStream vs = (IVideoStream)s;
            sze = vs.getFrameRes(new CSize(VideoConfig.getDefaultVideoWidth(), VideoConfig.getDefaultVideoHeight()));
        }
        return sze;
    }

    /**
     * Adds a default vimapp-sizepos effect to a title entry that has none yet
     */
    public static void addDefaultSizePosEffect(IArrangement arr, IPlaylistEntry ple) {
        // ple must be non-null because getSpecialType is called before any null check; every entry
        // that is not a Title returns without touching its effect list.
        if (ple.getSpecialType() != IPlaylistEntry.SpecialType.Title) return;
        IEffect effect = getSizePosEffect(arr, ple);
        // An existing size/pos effect keeps its current parameter values, so calling this again
        // never overwrites them.
        if (effect == null) {
            ProjectAdapter.getInstance().addEffect(arr, ple, VideoEffectType.VIMAPP_SIZE_POS);
            effect = getSizePosEffect(arr, ple);
            if (effect != null) {
                IEffectDescription desc = effect.getEffectDescription();
                // The new effect gets x 0.5 and y 0.8, no scaling and center-point anchoring; the
                // integer parameters store enum ordinals, and WIDTH and HEIGHT keep whatever
                // values the new effect starts with.
                IEffectParameterDescription<Double> paramX = desc.getEffectParameter(SizePosEffect.X);
                paramX.setCurrentValue(0.5d);
                IEffectParameterDescription<Double> paramY = desc.getEffectParameter(SizePosEffect.Y);
                paramY.setCurrentValue(0.8d);
                IEffectParameterDescription<Integer> paramW = desc.getEffectParameter(SizePosEffect.SCALE_MODE);
                paramW.setCurrentValue(SizePosEffectCalculator.SizePosScaleMode.spScaleNone.ordinal());
                IEffectParameterDescription<Integer> paramH = desc.getEffectParameter(SizePosEffect.SIZE_POS_CENTER);
                paramH.setCurrentValue(SizePosEffectCalculator.SizePosCenter.spSizePosCenterPoint.ordinal());
                // Without this commit, the values set above stay only in the description and the
                // effect keeps its initial parameters.
                effect.commitChanges(desc);
            }
        }
    }

    /**
     * Tests if size pos effect has default parameters
     */
    public static boolean isDefaultSizePosEffect(IEffectDescription desc) {
        /*
        X+Y: 0, W+H: 1
        PreprRot: 0
        SizMode: SCALE
        Center: TOPLEFT
         */
        IEffectParameterDescription<Double> paramX = desc.getEffectParameter(SizePosEffect.X);
        // Each check returns false on a missing parameter or a different value; Double.equals
        // compares exactly, so 1e-12 is not zero, and -0.0 also fails equals(0d).
        if (paramX == null || !paramX.getCurrentValue().equals(0d)) return false;

        IEffectParameterDescription<Double> paramY = desc.getEffectParameter(SizePosEffect.Y);
        if (paramY == null || !paramY.getCurrentValue().equals(0d)) return false;

        IEffectParameterDescription<Double> paramW = desc.getEffectParameter(SizePosEffect.WIDTH);
        if (paramW == null || !paramW.getCurrentValue().equals(1d)) return false;

        IEffectParameterDescription<Double> paramH = desc.getEffectParameter(SizePosEffect.HEIGHT);
        if (paramH == null || !paramH.getCurrentValue().equals(1d)) return false;

        IEffectParameterDescription<Integer> paramScale = desc.getEffectParameter(SizePosEffect.SCALE_MODE);
        // Integer parameters hold enum ordinals, so the comparison is against the ordinal of
        // spScale, and reordering that enum changes which stored values count as default.
        if (paramScale == null || !paramScale.getCurrentValue().equals(SizePosEffectCalculator.SizePosScaleMode.spScale.ordinal())) return false;

        IEffectParameterDescription<Integer> paramCenter = desc.getEffectParameter(SizePosEffect.SIZE_POS_CENTER);
        if (paramCenter == null || !paramCenter.getCurrentValue().equals(SizePosEffectCalculator.SizePosCenter.spSizePosTopLeftPoint.ordinal())) return false;

        IEffectParameterDescription<Integer> paramPreprocessRot = desc.getEffectParameter(SizePosEffect.PREPROCESS_ROTATION);
        if (paramPreprocessRot == null || !paramPreprocessRot.getCurrentValue().equals(SizePosEffectCalculator.PreprocessRotation.spPreprocessRotation0.ordinal())) return false;
        // Reached only when all seven parameters match the neutral set.
        return true;
    }
}
