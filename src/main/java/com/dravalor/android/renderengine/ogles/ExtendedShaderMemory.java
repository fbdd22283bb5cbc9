package com.dravalor.android.renderengine.ogles;

import android.util.SparseArray;

import java.util.Arrays;

/**
 * Reference-counted cache of vertex shaders, fragment shaders and linked programs, keyed by their
 * GL handles. Lookups match on source ID and replacement strings. This class deletes no GL objects
 * itself; it only tells the listener when a count drops to zero or below.
 */
public class ExtendedShaderMemory
{
    public interface IShaderUsageListener
    {
        /**
         * callback method for informing about unusage of single vertex shader
         *
         * @param shaderProgramID shader handle that is not used anymore
         */
        void onVertexShaderUnused(int shaderProgramID);

        /**
         * callback method for informing about unusage of single fragment shader
         *
         * @param shaderProgramID shader handle that is not used anymore
         */
        void onFragmentShaderUnused(int shaderProgramID);

        /**
         * callback method for informing about unusage of a shader program
         *
         * @param shaderProgramID shader program handle that is not used anymore
         */
        void onShaderProgramUnused(int shaderProgramID);
    }

    private static final String TAG = ExtendedShaderMemory.class.getSimpleName();

    private static final boolean VERBOSE = false;


    private IShaderUsageListener _listener = null;

    private SparseArray<ShaderInfo> _vertexShaderEntries = null;
    private SparseArray<ShaderInfo> _fragmentShaderEntries = null;
    private SparseArray<ShaderMemoryEntry> _shaderMemoryEntries = null;

    public ExtendedShaderMemory(IShaderUsageListener listener)
    {
        _listener = listener;
        _vertexShaderEntries = new SparseArray<ShaderInfo>();
        _fragmentShaderEntries = new SparseArray<ShaderInfo>();
        _shaderMemoryEntries = new SparseArray<ShaderMemoryEntry>();
    }

    /**
     * A null in either array of a pair means "no replacements". Two pairs match only if both lack
     * replacements, or both arrays are element-wise equal. For example, stored {null, ["a"]}
     * matches a given {["b"], null}.
     */
    private boolean checkStringMatch(String[] infoOldStrings, String[] infoReplaceStrings, String[] oldStrings,
                                     String[] replaceStrings)
    {
        if (infoOldStrings == null || infoReplaceStrings == null)
        {
            // shader info has no old/replace strings
            if (oldStrings == null || replaceStrings == null)
            {
                // given shader has no old/replace strings
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            // Shader info has strings -> oldStrings and replaceStrings must match
            if (oldStrings == null || replaceStrings == null)
            {
                return false;
            }
            else if (Arrays.equals(infoOldStrings, oldStrings) && Arrays.equals(infoReplaceStrings, replaceStrings))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * method for retrieving vertex shader, if it exists
     *
     * @param sourceID        common identification number to identify the origin of the shader
     * @param oldStrings      strings that are being replaced, if available
     * @param replaceStrings  strings these 'oldStrings' are being replaced with
     *
     * @return shader handle or -1 if shader is unknown
     */
    public int getVertexShader(int sourceID, String[] oldStrings, String[] replaceStrings)
    {
        // Linear scan where the first match wins. A hit increments the shader's count, which
        // removeShader later decrements once for each program using it.
        for (int i = 0; i < _vertexShaderEntries.size(); ++i)
        {
            ShaderInfo info = _vertexShaderEntries.valueAt(i);
            if (info.getSourceID() == sourceID)
            {
                if (checkStringMatch(info.getOldStrings(), info.getReplaceStrings(), oldStrings, replaceStrings))
                {
                    return info.incRefCount().getProgramID();
                }
            }
        }
        return -1;
    }

    /**
     * method for retrieving fragment shader, if it exists
     *
     * @param sourceID        common identification number to identify the origin of the shader
     * @param externalUsage   flag about usage of GL_TEXTURE_EXTERNAL_OES
     * @param oldStrings      strings that are being replaced, if available
     * @param replaceStrings  strings these 'oldStrings' are being replaced with
     *
     * @return shader handle or -1 if shader is unknown
     */
    public int getFragmentShader(int sourceID, int externalUsage, String[] oldStrings, String[] replaceStrings)
    {
        for (int i = 0; i < _fragmentShaderEntries.size(); ++i)
        {
            ShaderInfo info = _fragmentShaderEntries.valueAt(i);
            if (info.getSourceID() == sourceID)
            {
                if (checkStringMatch(info.getOldStrings(), info.getReplaceStrings(), oldStrings, replaceStrings))
                {
                    // Fragment shaders also need the same external-texture flag. Equal source and
                    // strings with a different flag count as a different shader.
                    if (info.getExternalUsage() == externalUsage)
                    {
                        return info.incRefCount().getProgramID();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * method for retrieving shader program, if it exists
     *
     * @param vertexSourceID        common identification number to identify the origin of vertex shader
     * @param vertexOldStrings      strings that are being replaced in vertex shader, if available
     * @param vertexReplaceStrings  strings these 'vertexOldStrings' are being replaced with
     * @param fragmentSourceID      common identification number to identify the origin of fragment shader
     * @param externalUsage         flag about usage of GL_TEXTURE_EXTERNAL_OES
     * @param fragmentOldStrings    strings that are being replaced, if available
     * @param fragmentReplaceStrings strings these 'fragmentOldStrings' are being replaced with
     *
     * @return shader program handle or -1 if shader is unknown
     */
    public int getShaderProgram(int vertexSourceID, String[] vertexOldStrings, String[] vertexReplaceStrings,
                                int fragmentSourceID, int externalUsage,
                                String[] fragmentOldStrings, String[] fragmentReplaceStrings)
    {
        // A hit increments the program's count and the counts of its vertex and fragment shader
        // infos, matching the decrements in removeShader.
        for (int i = 0; i < _shaderMemoryEntries.size(); ++i)
        {
            ShaderMemoryEntry sme = _shaderMemoryEntries.valueAt(i);
            if (sme.getVertexShaderInfo().getSourceID() == vertexSourceID &&
                sme.getFragmentShaderInfo().getSourceID() == fragmentSourceID)
            {
                ShaderInfo vertexShaderInfo = sme.getVertexShaderInfo();
                if (checkStringMatch(vertexShaderInfo.getOldStrings(), vertexShaderInfo.getReplaceStrings(),
                                     vertexOldStrings, vertexReplaceStrings))
                {
                    ShaderInfo fragmentShaderInfo = sme.getFragmentShaderInfo();
                    if (checkStringMatch(fragmentShaderInfo.getOldStrings(), fragmentShaderInfo.getReplaceStrings(),
                                         fragmentOldStrings, fragmentReplaceStrings))
                    {
                        if (fragmentShaderInfo.getExternalUsage() == externalUsage)
                        {
                            vertexShaderInfo.incRefCount();
                            fragmentShaderInfo.incRefCount();
                            return sme.incRefCount().getProgramID();
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * store information of vertex shader
     *
     * @param sourceID       common identification number to identify the origin of the vertex
     * @param vertexShader   handle of given vertex shader
     * @param oldStrings     strings that are being replaced, if available
     * @param replaceStrings strings these 'oldStrings' are being replaced with
     */
    public void storeVertexShader(int sourceID, int vertexShader, String[] oldStrings, String[] replaceStrings)
    {
        // Keyed by the GL handle. If the handle is already stored, only its count rises, and the
        // given source ID and strings are ignored.
        ShaderInfo info = _vertexShaderEntries.get(vertexShader);
        if (info == null)
        {
            // Vertex shaders are stored with external usage 0, because the flag is only compared
            // for fragment shaders.
            _vertexShaderEntries.put(vertexShader, new ShaderInfo(sourceID, vertexShader, 0, oldStrings,
                                                                  replaceStrings).incRefCount());
        }
        else
        {
            info.incRefCount();
        }
    }

    /**
     * store information of fragment shader
     *
     * @param sourceID       common identification number to identify the origin of the fragment
     * @param fragmentShader handle of given fragment shader
     * @param externalUsage  flag about usage of GL_TEXTURE_EXTERNAL_OES
     * @param oldStrings     strings that are being replaced, if available
     * @param replaceStrings strings these 'oldStrings' are being replaced with
     */
    public void storeFragmentShader(int sourceID, int fragmentShader, int externalUsage,
                                    String[] oldStrings, String[] replaceStrings)
    {
        ShaderInfo info = _fragmentShaderEntries.get(fragmentShader);
        if (info == null)
        {
            _fragmentShaderEntries.put(fragmentShader, new ShaderInfo(sourceID, fragmentShader, externalUsage,
                                                                      oldStrings, replaceStrings).incRefCount());
        }
        else
        {
            info.incRefCount();
        }
    }

    /**
     * associate a shader program with vertex and fragment shader
     *
     * @param shaderProgramID  id of shader program
     * @param vertexShaderID   id of vertex shader
     * @param fragmentShaderID id of fragment shader
     */
    public void storeShaderProgram(int shaderProgramID, int vertexShaderID, int fragmentShaderID)
    {
        ShaderMemoryEntry entry = _shaderMemoryEntries.get(shaderProgramID);
        if (entry == null)
        {
            // Both shaders must already be stored under these handles. Otherwise the entry holds
            // null infos, and getShaderProgram and removeShader throw NullPointerException on it.
            _shaderMemoryEntries.put(shaderProgramID,
                                     new ShaderMemoryEntry(shaderProgramID,
                                                           _vertexShaderEntries.get(vertexShaderID),
                                                           _fragmentShaderEntries.get(fragmentShaderID)).incRefCount());
        }
        else
        {
            entry.incRefCount();
        }
    }


    /**
     * remove a shader associated with the given program handle
     *
     * @param shaderProgramID the program handle of the shader that should be removed
     *
     * @return the current reference count on this shader program
     */
    public int removeShader(int shaderProgramID)
    {
        // The program handle must have been stored, otherwise entry is null and this throws. Each
        // call takes one reference from the program and one from each of its two shaders.
        ShaderMemoryEntry entry = _shaderMemoryEntries.get(shaderProgramID);

        int programReferences = entry.decRefCount().getRefCount();

        // The listener fires on every call that leaves a count at zero or below, and the entry is
        // then removed from its map.
        if (programReferences <= 0)
        {
            _listener.onShaderProgramUnused(entry.getProgramID());
            _shaderMemoryEntries.remove(shaderProgramID);
        }

        ShaderInfo vertexInfo = entry.getVertexShaderInfo();
        if (vertexInfo.decRefCount().getRefCount() <= 0)
        {
            _listener.onVertexShaderUnused(vertexInfo.getProgramID());
            _vertexShaderEntries.remove(vertexInfo.getProgramID());
        }
        ShaderInfo fragmentInfo = entry.getFragmentShaderInfo();
        if (fragmentInfo.decRefCount().getRefCount() <= 0)
        {
            _listener.onFragmentShaderUnused(fragmentInfo.getProgramID());
            _fragmentShaderEntries.remove(fragmentInfo.getProgramID());
        }
        // This is the count after decrementing. For example, a program stored once and fetched
        // once has count 2, so the first call returns 1.
        return programReferences;
    }

    /**
     * Forgets all entries without calling the listener, so any GL objects still alive are not
     * reported.
     */
    public void dispose()
    {
        _shaderMemoryEntries.clear();
        _vertexShaderEntries.clear();
        _fragmentShaderEntries.clear();
    }


    /**
     * This class stores information of shader programs, fragment and vertex shaders
     */
    private class ShaderMemoryEntry
    {
        private int _programID = -1;
        private ShaderInfo _vertexShaderInfo = null;
        private ShaderInfo _fragmentShaderInfo = null;

        private int _referenceCount = 0;

        public ShaderMemoryEntry(int programID,
                                 ShaderInfo vertexShader,
                                 ShaderInfo fragmentShader)
        {
            _programID = programID;
            _vertexShaderInfo = vertexShader;
            _fragmentShaderInfo = fragmentShader;
        }

        public ShaderInfo getVertexShaderInfo()
        {
            return _vertexShaderInfo;
        }

        public ShaderInfo getFragmentShaderInfo()
        {
            return _fragmentShaderInfo;
        }

        public int getProgramID()
        {
            return _programID;
        }

        /**
         * Returns this so that a new entry can be counted in the same expression that stores it.
         */
        public ShaderMemoryEntry incRefCount()
        {
            _referenceCount++;
            return this;
        }

        public ShaderMemoryEntry decRefCount()
        {
            _referenceCount--;
            return this;
        }

        public int getRefCount()
        {
            return _referenceCount;
        }
    }


    /**
     * This class stores information of a shader used for a given sourceID
     */
    private class ShaderInfo
    {
        private int _sourceID = -1;
        private int _programID = -1;
        private int _externalUsage = -1;
        private String[] _oldStrings = null;
        private String[] _replaceStrings = null;

        /**
         * Starts at 0; the store methods increment it once on insert.
         */
        private int _referenceCount = 0;

        public ShaderInfo(int sourceID, int programID, int externalUsage,
                          String[] oldStrings, String[] replaceStrings)
        {
            _sourceID = sourceID;
            _programID = programID;
            _externalUsage = externalUsage;
            _oldStrings = oldStrings;
            _replaceStrings = replaceStrings;
        }

        public int getSourceID()
        {
            return _sourceID;
        }

        public int getProgramID()
        {
            return _programID;
        }

        public int getExternalUsage()
        {
            return _externalUsage;
        }

        public String[] getOldStrings()
        {
            return _oldStrings;
        }

        public String[] getReplaceStrings()
        {
            return _replaceStrings;
        }

        public ShaderInfo incRefCount()
        {
            _referenceCount++;
            return this;
        }

        public ShaderInfo decRefCount()
        {
            _referenceCount--;
            return this;
        }

        public int getRefCount()
        {
            return _referenceCount;
        }
    }
}
