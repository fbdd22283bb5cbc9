package com.dravalor.android.renderengine.effects;

import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.tools.Dimensions;
import com.dravalor.mxmath.CDblRect;

import java.io.IOException;
import java.util.List;

/**
 * Interface for rendering Effects as OpenGL shaders
 */
public interface IEffectEngine
{
    /**
     * Get all shader Programs needed to be processed
     * before the final result can be rendered
     *
     * @return list of shader programs
     */
    public List<ShaderProgram> getShader();


    /**
     * Initialize the shader programs with the shader
     * source extracted from the files stored with
     * its storage path within the assets folder
     *
     * @param folder path containing the shader files
     * @throws IOException
     */
    public void init( String folder ) throws IOException;


    /**
     * Calculates the target area against the input texture dimensions and
     * the target area in which the Filter is applied
     *
     * @param pass passcounter to get the right shader
     * @param sourceMeCoords target area in logical pixel resolution
     * @param textureTargetArea source dimensions
     * @return result in pixel resolution
     */
    public CDblRect calcTargetRect( int pass, CDblRect sourceMeCoords, CDblRect textureTargetArea );


    /**
     * Get function returning the viewport
     * used for a defined render pass
     *
     *
     * @param passCounter passcounter to get the right shader
     * @param sourceMeCoords target area in logical pixel resolution
     * @param textureTargetArea source dimensions
     *
     * @return viewport values
     */
    public int[] getViewport( int passCounter, CDblRect sourceMeCoords, CDblRect textureTargetArea );


    /**
     * Define the input source for a defined render pass
     *
     * @param passCounter index of the render pass
     * @param texture input texture
     */
    public void setSource( int passCounter, ITexture texture );


    /**
     * Defines the Management Element that is to be filled with the result
     * of a defined render pass
     *
     * @param passCounter index of the render pass
     * @param target container to fill with the render result
     */
    public void setTarget( int passCounter, ITexture target );


    /**
     * Set the mesh that is to be rendered by the
     * effect shader's
     *
     * @param passCounter pass counter
     * @param mesh mesh to render
     */
    public void setupMesh( int passCounter, Mesh mesh );


    /**
     * Update the effect parameter with new user defined values.
     *
     * @param description   effect description storing the new filter values
     */
    public void updateEffectParameter( IEffectDescription description );


    /**
     * Determine whether the effect needs to be rendered
     *
     * @return true when shaders is be processed, else false
     */
    public boolean needRendering();


    /**
     * Release the textures after all render passes were applied
     *
     * @param maxPasses total count of all render passes
     */
    public void releaseTextures( int maxPasses );


    //********************************************************************************************
    //********************************************************************************************
    /* *******************************************deprecated**********************************   */
    //********************************************************************************************
    //********************************************************************************************
    @Deprecated
    public void frameInit();


    /**
     * Deprecated methods stay abstract, so every engine must still implement them. create declares
     * IOException, so callers must handle it.
     */
    @Deprecated
    public void create( Dimensions resDims, Dimensions effectTargetDims, String srcRootPath ) throws IOException;


    @Deprecated
    public void frameDispose();

    /**
     * Takes the source texture and the mesh for one pass in a single call, indexed by pass like
     * setSource and setupMesh.
     */
    @Deprecated
    public void setupTextures( int pass, ITexture src, Mesh effectMesh );

    /**
     * Deprecated; still required of every implementation.
     */
    @Deprecated
    public ITexture getResult();

    @Deprecated
    public Dimensions getEffectTargetDimensions();
}
